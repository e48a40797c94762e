/*
 * Fails a setting marked required when its value is null or the empty string, and adds one
 * localized message naming the setting. Optional settings, and required settings that have a
 * value, give a successful result.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class RequiredSettingValidator extends AbstractSettingValidator {
    
    /**
     * default message bundle
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        ValidationResult result = new ValidationResult();

        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
        // The first display name if one is present, otherwise the path; this is the default handed
        // to the localized display name lookup.
        String defaultName = setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue();
        String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(), defaultName, currentLocale);
        // Only null or zero length counts as missing, so a value made only of spaces passes this
        // check, unlike the blank tests in the other validators.
        if (setting.isRequired() && (value == null || value.isEmpty())) {
            List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
            params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
            String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("settingsIsRequired", defaultMessageBundle.getString("settingsIsRequired"), currentLocale);
            // The message takes one parameter, the display name at {0}.
            result.fail().addMessage("{0} " + message, currentLocale, params);
        }
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }

}
