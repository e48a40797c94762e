/*
 * Checks the trimmed length of a string setting value against the definition's optional minimum
 * and maximum length, both inclusive. Definitions that are not StringBaseSettingType are logged
 * and passed, and null or blank values pass without any length check. Each violated bound adds a
 * localized message formatted with the display name and the bound, and the same two items are also
 * supplied as params.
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

public class StringLengthValidator extends AbstractSettingValidator {
    
    private static Logger logger = Logger.getLogger(StringLengthValidator.class);
    /**
     * default message bundle
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public ValidationResult validate(SettingDefinition definition, String value) {
        ValidationResult result = new ValidationResult();
        // A definition of another type is treated as success after a warning rather than as a
        // failure, so attaching this validator to another setting type never blocks a save.
        if (!(definition instanceof StringBaseSettingType)) {
            logger.warn("this validator cannot be applied on non-StringBaseSettingType, bypassing the validation.");
            result.success();
            return result;
        }
        StringBaseSettingType setting = (StringBaseSettingType) definition;
        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
        // Unlike the integer validators, the default name is empty, not the path, when the
        // definition has no display names.
        String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(), setting.getDisplayName().isEmpty() ? "" : setting.getDisplayName().get(0).getValue(), currentLocale);
        if (value != null && !value.trim().isEmpty()) {
            // The length is measured after trimming: for the value "  ab  " the length is 2.
            int length = value.trim().length();
            BigInteger min = setting.getMinimumLength();
            if (min != null) {
                // The minimum is inclusive: with minimum 3, a trimmed length of 3 passes and 2
                // fails.
                if (length < min.intValue()) {
                    List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                    params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                    List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                    maxParam.add(new LocalizedString(min.toString(), currentLocale));   
                    params.add(maxParam);
                    
                    // The text is formatted here with the display name and the minimum as
                    // arguments, and the same values are still passed as params.
                    String message = ServiceMessageBundleUtil.getAdminLocaleValue("charactersLongLess", defaultMessageBundle.getString("charactersLongLess"),
                            currentLocale, displayName, min.toString());
                    result.fail().addMessage(message, currentLocale, params);
                }
            }

            BigInteger max = setting.getMaximumLength();
            if (max != null) {
                // The maximum is inclusive: with maximum 10, an 11-character trimmed value fails
                // and a 10-character value passes.
                if (length > max.intValue()) {
                    List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                    params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                    List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
                    maxParam.add(new LocalizedString(max.toString(), currentLocale));
                    params.add(maxParam);
                    
                    String message = ServiceMessageBundleUtil.getAdminLocaleValue("charactersLongExceed", defaultMessageBundle.getString("charactersLongExceed"),
                            currentLocale, displayName, max.toString());
                    result.fail().addMessage(message, currentLocale, params);
                }
            }
        }
        // Success is set only when neither length check failed.
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
