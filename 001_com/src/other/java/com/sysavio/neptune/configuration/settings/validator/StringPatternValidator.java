/*
 * Checks that a string setting's trimmed value matches the regular expression the setting defines,
 * and adds one localized format-error message when it does not. Settings that are not
 * StringBaseSettingType pass, with only a warning logged. A null or blank value, or a setting with
 * no regex, is not checked at all. Success is set at the end only if the match did not fail.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.StringBaseSettingType;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * this class validate the string a value to match to a string pattern.
 *
 */
public class StringPatternValidator extends AbstractSettingValidator {

    private static Logger logger = Logger.getLogger(StringPatternValidator.class);
    /**
     * The validator base message bundle.
     */
    private static ResourceBundle defaultMessageBundle =
            ResourceBundle.getBundle("com.sysavio.neptune.configuration" +
                    ".settings.validator.ValidatorMessages");


    @Override public ValidationResult validate(SettingDefinition s, String value) {
        ValidationResult result = new ValidationResult();
        StringBaseSettingType setting = null;

        if (!(s instanceof StringBaseSettingType)) {
            logger.warn("this validator cannot be applied on non-StringBaseSettingType, " +
                    "bypassing the validation.");

            result.success();
            return result;
        }

        setting = (StringBaseSettingType) s;

        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();

        String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName
                (setting.getPath(),
              setting.getDisplayName().get(0).getValue(), currentLocale);

        if (value != null && !value.trim().isEmpty() && setting.getRegex() != null) {
            // Pattern.matches needs the whole trimmed value to match, not just part of it: with
            // regex [a-z]+, " abc " passes and "abc1" fails. The regex is compiled on every call,
            // and an invalid one throws PatternSyntaxException.
            if (!Pattern.matches(setting.getRegex(), value.trim())) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments
                        ("stringFormatError",
                        defaultMessageBundle.getString("stringFormatError"), currentLocale);
                // The "{0} " prefix is paired with params, whose only entry is the display name.
                result.fail().addMessage("{0} " + message, currentLocale, params);
            }
        }

        if (!result.hasFailed()) {
            result.success();
        }

        return result;
    }

}
