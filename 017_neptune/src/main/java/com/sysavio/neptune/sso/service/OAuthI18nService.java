/*
 * Looks up localized login-page messages through an I18nResourceServiceDelegate, which is started
 * after injection and stopped when the bean is destroyed. Each lookup reads the "neptune" group of
 * the message bundle for the given locale. It supplies, as the fallback, the Spring MessageSource
 * text for the same key in the root locale. getLocalizedMessages turns a map of message keys to
 * attribute names into a map of attribute names to localized text.
 */
package com.sysavio.neptune.sso.service;

import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceServiceDelegate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class OAuthI18nService
{
    private static final Logger LOGGER = Logger.getLogger(OAuthI18nService.class);
    
    @Autowired
    private MessageSource messageSource;

    private I18nResourceServiceDelegate i18nResourceServiceDelegate = new I18nResourceServiceDelegate();
    private static final String NEPTUNE_PROPERTIES_GROUP = "neptune";

    /**
     * Start I18n locale service.
     */
    @PostConstruct
    public void init()
    {
        try {
            // A start failure is only logged, so the bean is still created and later lookups go to
            // the unstarted delegate.
            i18nResourceServiceDelegate.start();
            LOGGER.debug(OAuthI18nService.class.getName() + " is started.");
        }
        catch(Exception e) {
            LOGGER.error("Failed to start I18nLocaleService.", e);
        }
    }

    /**
     * Stop I18n locale service.
     */
    @PreDestroy
    public void destroy()
    {
        try {
            i18nResourceServiceDelegate.stop();
            LOGGER.debug(OAuthI18nService.class.getName() + " is stopped.");
        }
        catch(Exception e) {
            LOGGER.warn("Failed to stop I18nLocaleService.");
        }
    }
    
    public Map<String, String> getAvailableLanguageMap() {
        return i18nResourceServiceDelegate.getAvailableLanguageMap();
    }
    
    public String getLocalizedMsg(String key, Locale locale) {
        MessageBundle messageBundle = i18nResourceServiceDelegate.getMessageBundleInstance();
        return messageBundle.getMessageValue(key, NEPTUNE_PROPERTIES_GROUP, getDefaultMsg(key), locale);
    }
    
    /**
     * Gets localized messages for the specified keys.
     * 
     * @param keyAttributeMap
     *            Map contains keys and their attribute keys
     * @param locale
     * @return Map containing keys and their localized messages
     */
    public Map<String, String> getLocalizedMessages(Map<String, String> keyAttributeMap, Locale locale) {
        Map<String, String> localizedMessages = new HashMap<String, String>();
        // For example, the entry loginFailed → loginFailedMessage puts the localized loginFailed
        // text under loginFailedMessage. Two keys mapped to the same attribute name leave only the
        // later one.
        for (Map.Entry<String, String> entry : keyAttributeMap.entrySet()) {
            localizedMessages.put(entry.getValue(), getLocalizedMsg(entry.getKey(), locale));
        }
        return localizedMessages;
    }

    private String getDefaultMsg(String key) {
        try
        {
            // MessageSource throws when the key is missing, and this turns that into a null
            // default after a warning.
            return messageSource.getMessage(key, null, Locale.ROOT);
        }
        catch (Exception e)
        {
            LOGGER.warn(e.getMessage());
            return null;
        }
    }
}
