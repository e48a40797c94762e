package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.io.FileResourceWatcher;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

/**
 * <code>I18nResourceServiceImpl</code> exposes the {@link I18nResourceService}
 * functionality by delegating every call to an underlying
 * {@link I18nResourceService} instance.
 * 
 * @see {@link I18nResourceService}
 */
@Singleton(name = "Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService")
@Startup
@Local(I18nResourceService.class)
public class I18nResourceServiceImpl implements I18nResourceService {

    /**
     * Delegate for the <code>I18nResourceService</code>.
     */
    private I18nResourceService i18nResourceServiceDelegate;

    /**
     * Public no argument constructor. The constructor will create and delegate
     * {@link I18nResourceService} instance from {@link I18nResourceServiceFactory}.
     */
    @SuppressWarnings("unused")
    public I18nResourceServiceImpl() {
        // The EJB container creates the singleton through this public no-argument constructor, so
        // in deployment the delegate always comes from the factory.
        i18nResourceServiceDelegate = I18nResourceServiceFactory
                .getI18nResourceService();
    }

    /**
     * Constructor to initialize resources configuration folder and file watcher.
     * @see {@link I18nResourceServiceDelegate}
     * @param confFolder The path of resources configuration folder.
     * @param folderWatcher The desired implementation of file watcher.
     */
    public I18nResourceServiceImpl(final String confFolder,
            final FileResourceWatcher folderWatcher){
        // Used outside the container to pick the configuration folder and watcher directly; the
        // factory is not consulted on this path.
        i18nResourceServiceDelegate = new I18nResourceServiceDelegate(confFolder, folderWatcher);
    }

    @Override
    @PostConstruct
    public void start() {
        i18nResourceServiceDelegate.start();
    }

    @Override
    public List<ResourceBundle> getAvilableBundles() {
        return i18nResourceServiceDelegate.getAvilableBundles();
    }

    @Override
    public Map<String, String> getAvailableLanguageMap() {
        return i18nResourceServiceDelegate.getAvailableLanguageMap();
    }

    @Override
    public MessageBundle getMessageBundleInstance() {
        return i18nResourceServiceDelegate.getMessageBundleInstance();
    }

    @Override
    @PreDestroy
    public void stop() {
        i18nResourceServiceDelegate.stop();
    }

    @Override
    public Set<String> getNeptuneSettingMappingBundleNames() {
        return i18nResourceServiceDelegate.getNeptuneSettingMappingBundleNames();
    }

    @Override
    public List<ResourceBundle> getAvilableBundles(Locale locale) {
        return i18nResourceServiceDelegate.getAvilableBundles(locale);
    }

    @Override
    public Set<Locale> getAvailableLocales() {
        return i18nResourceServiceDelegate.getAvailableLocales();
    }

}
