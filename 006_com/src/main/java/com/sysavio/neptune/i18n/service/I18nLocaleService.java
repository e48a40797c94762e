/*
 * Serves localized labels as a container-managed bean. The no-argument constructor inherited from
 * the delegate fixes the resource folders. init loads bundles and starts folder watching after
 * construction, and destroy stops the watcher. Each lookup builds a fresh message bundle bound to
 * this service and passes the key, group, default value and locale through to it, with an optional
 * argument array for message formatting.
 */
package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;

public class I18nLocaleService extends I18nResourceServiceDelegate {

    private static final Logger LOGGER = Logger.getLogger(I18nLocaleService.class);

    /**
     * Exceptions from start are logged at warn level and swallowed, so a failed start never stops
     * the bean from being created.
     */
    @PostConstruct
    public void init() {
        try {
            start();
            LOGGER.debug(I18nLocaleService.class.getName() + " is started.");
        } catch (Exception e) {
            LOGGER.warn("Failed to start I18nLocaleService.", e);
        }
    }

    @PreDestroy
    public void destroy() {
        try {
            stop();
            LOGGER.debug(I18nLocaleService.class.getName() + " is stopped.");
        } catch (Exception e) {
            LOGGER.warn("Failed to stop I18nLocaleService.", e);
        }
    }

    public String getLocalizedLabel(String key, String defaultValue,
            String propertyGroupName, Locale locale) {
        MessageBundle messageBundle = super.getMessageBundleInstance();
        return messageBundle.getMessageValue(key, propertyGroupName, defaultValue, locale);
    }

    public String getLocalizedLabel(String localeKey, String defaultValue,
            String propertyGroupName, Locale locale, Object... arguments) {
        MessageBundle messageBundle = super.getMessageBundleInstance();
        return messageBundle.getMessageValue(localeKey, propertyGroupName, defaultValue, locale,
                arguments);
    }

}
