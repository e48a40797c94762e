/*
 * Resolves a message key to text for a locale, reading either a named properties group or the
 * bundles found in the settings subfolder. Bundles are fetched through static helpers backed by
 * the shared file bundle control. The delegate is used only for the language map and for the set
 * of settings bundle names. A miss falls back to the caller's default value.
 */
package com.sysavio.neptune.i18n.service.bundle;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceServiceDelegate;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DynamicMessageBundleImpl implements MessageBundle {

    private static final String SETTINGS_GROUP_NAME = "settings";
    private I18nResourceServiceDelegate i18nResourceServiceDelegate;
    private Logger logger = Logger.getLogger(DynamicMessageBundleImpl.class);

    public DynamicMessageBundleImpl(I18nResourceServiceDelegate i18nResourceServiceDelegate) {
        this.i18nResourceServiceDelegate = i18nResourceServiceDelegate;
    }

    @Override
    public String getMessageValue(String key, String propertiesGroup, String defaultValue) {
        // Uses the JVM default locale.
        return getMessageValue(key, propertiesGroup, defaultValue, Locale.getDefault());
    }

    @Override
    public Map<String, String> getAllLocaleMap() {
        return i18nResourceServiceDelegate.getAvailableLanguageMap();
    }

    @Override
    public String getMessageValue(String key, String propertiesGroup, String defaultValue,
            Locale locale, Object... arguments) {
        String messageValue = getMessageValue(key, propertiesGroup, defaultValue, locale);
        // Formatting also runs on a returned default, so placeholders such as {0} in default text
        // are filled, and single quotes follow MessageFormat quoting.
        return MessageFormat.format(messageValue, arguments);
    }

    @Override
    public String getMessageValue(String key, String propertiesGroup, String defaultValue,
            Locale locale) {
        // Asking for the application default locale returns the default value directly, without
        // reading any bundle.
        if (I18nLocaleUtil.getDefaultLocale().equals(locale)) {
            return defaultValue;
        }
        if (propertiesGroup.equals(SETTINGS_GROUP_NAME)) {
            // setting property group requires special handling as all messages of setting
            // properties
            // are distributed across neptune setting folder.
            return getMessageValueForNeptuneSettingsGroup(key, defaultValue, locale);
        } else {
            // handling message for non-setting property group.
            return getMessageValueForRegularGroup(key, propertiesGroup, defaultValue, locale);
        }

    }

    private String getMessageValueForRegularGroup(String key, String propertiesGroup,
            String defaultValue, Locale locale) {

        String messageValue = null;
        try {
            // A missing bundle or key throws MissingResourceException, which is logged at debug
            // level and turned into the default value.
            messageValue = FileResourceBundle.getBundleByParameter(propertiesGroup, locale)
                    .getString(key);
        } catch (MissingResourceException e) {
            logger.debug("Getting value of key " + key + " at group " + propertiesGroup + " failed：",
                    e);
        }
        return messageValue == null ? defaultValue : messageValue;
    }

    private String getMessageValueForNeptuneSettingsGroup(String key, String defaultValue,
            Locale locale) {
        Set<String> neptuneSettingBundleNames = i18nResourceServiceDelegate
                .getNeptuneSettingMappingBundleNames();
        // The first bundle, in the set's iteration order, that matches the locale and holds the
        // key supplies the text.
        for (String bundleName : neptuneSettingBundleNames) {
            // Locale de gives the pattern (^|_)de($|[_.]), which matches names like app_de and
            // app_de_CH but not app_den.
            try {
                // filter bundles by locale first.
                if (!Pattern.compile("(^|_)" + Pattern.quote(locale.toString()) + "($|[_.])")
                        .matcher(bundleName).find()) {
                    continue;
                }
                // The bundle name is parsed back into base name and locale and loaded through the
                // shared control.
                String message = FileResourceBundle.getBundleByBundleName(bundleName).getString(key);
                logger.debug("neptune setting key " + key + " found in bundle " + bundleName);
                return message;
            } catch (MissingResourceException e) {
                logger.warn("neptune setting key " + key + " could not be found in bundle "
                        + bundleName + ", continue to next bundle: ", e);
            }

        }
        // Reached when no matching bundle holds the key, including when no settings bundle names
        // are known.
        return defaultValue;
    }

}
