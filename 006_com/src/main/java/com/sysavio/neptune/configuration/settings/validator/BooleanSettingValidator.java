/*
 * Accepts a setting value only if it is empty or the word true or false in any letter case;
 * otherwise it returns a failed result whose localized message names the setting.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BooleanSettingValidator extends AbstractSettingValidator {
    private static final Logger logger = Logger.getLogger(BooleanSettingValidator.class);
    /**
     * Holds the same ValidatorMessages bundle as the inherited field, loaded again under the same
     * name.
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();
        // Null or blank values skip the check and succeed.
        if (value != null && !value.trim().isEmpty()) {
            try {
                // The comparison uses the untrimmed value, so "TRUE" passes but "true " with a
                // trailing space fails. The thrown exception sends the failure into the catch
                // block.
                if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                    throw new IllegalArgumentException(value);
                }
            } catch(Exception e) {
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
                String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
                        setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocale);
                params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("booleanInvalid", defaultMessageBundle.getString("booleanInvalid"), currentLocale);
                // The {0} placeholder is filled by the display name added to params, and the
                // message and exception are then logged at warn level.
                result.fail().addMessage("{0} " + message, currentLocale, params);
                logger.warn(message + e);
            }
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }
}
