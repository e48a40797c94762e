/*
 * Checks only that a non-blank setting value parses as an integer of any size, and adds one
 * localized failure naming the setting when it does not. Null or blank values pass.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Threadsafe. Validate the Integer
 */
public class IntegerSettingValidator extends AbstractSettingValidator {

    /**
     * default message bundle
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();
        if (value != null && !value.trim().isEmpty()) {
            try {
                // The parsed number is discarded; only whether the constructor throws matters. The
                // raw value is parsed, so leading or trailing spaces make an otherwise valid
                // number invalid.
                new BigInteger(value);
            } catch (Exception e) {
                String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
                String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(), setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocale);
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("integerInvalid", defaultMessageBundle
                        .getString("integerInvalid"), currentLocale);
                // The message has a single parameter, the setting's display name at {0}.
                result.fail().addMessage("{0} " + message, currentLocale, params);
            }
        }
        // Without a parse failure the result is marked successful before it is returned.
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
