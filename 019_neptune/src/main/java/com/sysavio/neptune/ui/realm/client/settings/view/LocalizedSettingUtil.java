package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.i18n.client.LocaleInfo;
import com.sysavio.neptune.ui.realm.client.settings.service.UiLocalizedString;

import java.util.List;

/**
 * Picks the text to show from the localized strings of a setting definition.
 */
public final class LocalizedSettingUtil {

    private LocalizedSettingUtil() {
    }

    /**
     * Returns the text whose language matches the language of the current client locale, else the
     * first text. A null or empty list gives an empty string.
     *
     * @param localizedStrings the texts of one label, one per language
     * @return the text to show
     */
    public static String toLocalizedString(List<UiLocalizedString> localizedStrings) {
        if (localizedStrings == null || localizedStrings.isEmpty()) {
            return "";
        }

        // e.g. "fr_CA" gives "fr"; the default locale gives "default", which matches nothing
        String language = LocaleInfo.getCurrentLocale().getLocaleName();
        int separator = language.indexOf('_');
        if (separator >= 0) {
            language = language.substring(0, separator);
        }
        for (UiLocalizedString localizedString : localizedStrings) {
            if (language.equals(localizedString.getLang())) {
                return valueOf(localizedString);
            }
        }
        return valueOf(localizedStrings.get(0));
    }

    private static String valueOf(UiLocalizedString localizedString) {
        return localizedString.getValue() != null ? localizedString.getValue() : "";
    }
}
