/*
 * Routes every message lookup through one cached MessageBundle, fetched from the
 * I18nResourceService on first use and reused afterwards. Admin lookups query the "admin" group
 * with the key as given. Settings lookups build the key from a setting path plus a fixed suffix
 * and query the "settings" group. Each call turns the locale string into a Locale with
 * LocaleUtils.toLocale.
 */
package com.ericsson.neptune.i18n.util;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.i18n.service.I18nResourceServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.LocaleUtils;

public class ServiceMessageBundleUtil {

    /**
     * Stays null until the first getMessageBundle call, then holds the bundle for the life of the
     * class.
     */
    private static MessageBundle messageBundle;

    private final static String ADMIN_GROUP = "admin";
    private final static String SETTINGS_GROUP = "settings";

    private final static String DISPLAYNAME_SUFFIX = ".DisplayName";
    private final static String HELPTEXT_SUFFIX = ".HelpText";

    private ServiceMessageBundleUtil() {

    }

    /**
     * Get MessageBundle instance.
     *
     * @return MessageBundle instance.
     */
    public static MessageBundle getMessageBundle() {

        if (messageBundle == null) {
            I18nResourceService i18nResourceService = I18nResourceServiceFactory.getI18nResourceService();

            messageBundle = i18nResourceService.getMessageBundleInstance();
        }
        return messageBundle;
    }

    public static String getAdminLocaleValueWithoutArguments(String localeKey, String defaultValue, String locale) {
        // LocaleUtils.toLocale parses forms such as "en_US" and throws IllegalArgumentException on
        // a malformed string.
        return getMessageBundle().getMessageValue(localeKey, ADMIN_GROUP, defaultValue, LocaleUtils.toLocale(locale));
    }

    public static String getAdminLocaleValue(String localeKey, String defaultValue, String locale, Object... arguments) {
        return getMessageBundle().getMessageValue(localeKey, ADMIN_GROUP, defaultValue, LocaleUtils.toLocale(locale),
                arguments);
    }

    public static String getSettingsLocaleDiplayName(String path, String defaultValue, String locale) {

        // A path such as "mail.host" is looked up under the key "mail.host.DisplayName";
        // defaultValue is passed through to the bundle unchanged.
        return getMessageBundle().getMessageValue(path + DISPLAYNAME_SUFFIX, SETTINGS_GROUP, defaultValue,
                LocaleUtils.toLocale(locale));
    }

    public static String getSettingsLocaleHelpText(String path, String defaultValue, String locale) {

        return getMessageBundle().getMessageValue(path + HELPTEXT_SUFFIX, SETTINGS_GROUP,
                defaultValue, LocaleUtils.toLocale(locale));
    }

    /**
     * Wraps the value in a one-element list holding a LocalizedString whose only field set is the
     * value.
     */
    public static List<LocalizedString> createLocalizedParam(String value) {
        LocalizedString localizedString = new LocalizedString();
        localizedString.setValue(value);
        List<LocalizedString> list = new ArrayList<LocalizedString>();
        list.add(localizedString);
        return list;
    }
}
