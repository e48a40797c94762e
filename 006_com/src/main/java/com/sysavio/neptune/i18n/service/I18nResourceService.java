package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Interface of a service to provide a "Resource Management" service.
 */
public interface I18nResourceService {

    /**
     * Method which tells the service that the initialization is finished.
     */
    public void start();

    /**
     * Method which returns all available resource bundles.
     *
     * @return return list of resource bundle
     */
    public List<ResourceBundle> getAvilableBundles();

    /**
     * Method which returns resource bundles by locale object.
     *
     * @param locale locale value
     * @return return list of resources bundles which belong to given locale
     */
    public List<ResourceBundle> getAvilableBundles(Locale locale);

    /**
     * Method which returns map of language.
     *
     * @return return languages collection
     */
    public Map<String, String> getAvailableLanguageMap();

    /**
     * Get list of available locales under conf/i18n and its children directory.
     * 
     * @return set of available locales
     */
    public Set<Locale> getAvailableLocales();

    /**
     * Method which returns an instance of message bundle which to get messages for specific label.
     *
     * @return return MessageBundle
     */
    public MessageBundle getMessageBundleInstance();

    /**
     * Method which returns names of mapping bundles to neptune setting propertyGroup at the moment.
     *
     * @return returns mapping bundle names to neptune setting
     */
    public Set<String> getNeptuneSettingMappingBundleNames();

    /**
     * Method which tells the service that the shutdown of the service is initialized.
     */
    public void stop();

}
