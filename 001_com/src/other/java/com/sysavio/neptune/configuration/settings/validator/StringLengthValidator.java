/*
 * Checks that a string setting's trimmed value lies within the minimum and maximum lengths the
 * setting defines, and reports each broken bound as a localized message. Settings that are not
 * StringBaseSettingType pass, with only a warning logged. A null or blank value skips both checks,
 * and a missing bound skips its own check. The result is marked successful at the end only when
 * neither bound check failed.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.StringBaseSettingType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * this class validate the length of the string is valid.
 *
 */
public class StringLengthValidator extends AbstractSettingValidator {

    private static Logger logger = Logger.getLogger(StringLengthValidator.class);
    /**
     * The validator base message bundle.
     */
    private static ResourceBundle defaultMessageBundle =
            ResourceBundle.getBundle("com.sysavio.neptune.configuration" +
                    ".settings.validator.ValidatorMessages");


    @Override public ValidationResult validate(SettingDefinition s, String value) {
        ValidationResult result = new ValidationResult();
        StringBaseSettingType setting = null;

        // Returns success rather than failure, so a mismatched setting type never fails validation
        // here.
        if (!(s instanceof StringBaseSettingType)){
            logger.warn("this validator cannot be applied on non-StringBaseSettingType, " +
                    "bypassing the validation.");

            result.success();
            return result;
        }

        setting = (StringBaseSettingType)s;

        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();

        String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
                setting.getDisplayName().get(0).getValue(), currentLocale);
        if (value != null && !value.trim().isEmpty()) {
            // Length is measured after trimming, so "  ab  " counts as 2.
            int length = value.trim().length();
            BigInteger min = setting.getMinimumLength();
            // A value shorter than the minimum fails: with minimum 3, " ab " has length 2 and adds
            // charactersLongLess with the display name and "3" as arguments.
            if (min != null && (length < min.intValue())) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                maxParam.add(new LocalizedString(min.toString(), currentLocale));
                // The second argument list carries the bound as text in the current locale, after
                // the display name in the first list.
                params.add(maxParam);
                String message = ServiceMessageBundleUtil.getAdminLocaleValue("charactersLongLess",
                        defaultMessageBundle.getString("charactersLongLess"), currentLocale,
                        displayName, min.toString());
                result.fail().addMessage(message, currentLocale, params);
            }

            BigInteger max = setting.getMaximumLength();
            // Checked independently of the minimum, so one call records both messages if both
            // bounds are broken.
            if (max != null && (length > max.intValue())) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                maxParam.add(new LocalizedString(max.toString(), currentLocale));
                params.add(maxParam);
                String message = ServiceMessageBundleUtil.getAdminLocaleValue("charactersLongExceed",
                        defaultMessageBundle.getString("charactersLongExceed"), currentLocale,
                        displayName, max.toString());
                result.fail().addMessage(message, currentLocale, params);
            }

        }

        // Calls success only when no check failed, so a recorded failure is kept.
        if (!result.hasFailed()){
           result.success();
        }

        return result;
    }

}
