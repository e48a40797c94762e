/*
 * Checks a non-blank string setting value against the definition's regular expression, and the
 * whole trimmed value must match. Non-string definitions are logged and passed. A missing regex, a
 * null value or a blank value also passes. A mismatch adds one localized failure naming the
 * setting.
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

public class StringPatternValidator extends AbstractSettingValidator {

    private static Logger logger = Logger.getLogger(StringPatternValidator.class);
    /**
     * default message bundle
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public ValidationResult validate(SettingDefinition definition, String value) {
        ValidationResult result = new ValidationResult();
        // A definition of another type passes after a warning, so this validator never blocks
        // settings it does not apply to.
        if (!(definition instanceof StringBaseSettingType)) {
            logger.warn("this validator cannot be applied on non-StringBaseSettingType, bypassing the validation.");
            result.success();
            return result;
        }
        StringBaseSettingType setting = (StringBaseSettingType) definition;
        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
        String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(), setting.getDisplayName().isEmpty() ? "" : setting.getDisplayName().get(0).getValue(), currentLocale);
        if (value != null && !value.trim().isEmpty()) {
            // A null regex means the definition has no format rule, so any value is accepted.
            if (setting.getRegex() != null) {
                // Pattern.matches compiles the regex on each call and needs a full match: the
                // regex [a-z]+ accepts " abc " after trimming but rejects "abc1". A malformed
                // regex throws PatternSyntaxException out of this method.
                if (!Pattern.matches(setting.getRegex(), value.trim())) {
                    List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                    params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                    String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("stringFormatError", defaultMessageBundle.getString("stringFormatError"), currentLocale);
                    // The message takes one parameter, the setting's display name at {0}.
                    result.fail().addMessage("{0} " + message, currentLocale, params);
                }
            }
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
