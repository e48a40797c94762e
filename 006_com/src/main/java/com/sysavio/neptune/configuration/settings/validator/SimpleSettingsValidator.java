/*
 * Checks a group-level save request: every key in the submitted values map must be the name of one
 * of the group's setting definitions. Each unknown key produces its own failed result. The
 * returned list is empty when all keys belong to the group and otherwise has one entry per stray
 * key. The submitted values are not inspected.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class SimpleSettingsValidator implements GroupValidator {

    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public List<ValidationResult> validate(SettingGroup group, Map<String, String> values) {
        List<ValidationResult> errors = new ArrayList<ValidationResult>();
        // The names of the group's definitions are gathered into a set so each submitted key is
        // checked in constant time; duplicate names collapse into one entry.
        Set<String> validSettings = new HashSet<String>(group.getSettings().size());
        for (SettingDefinition def : group.getSettings()) {
            validSettings.add(def.getName());
        }
        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
        // The group's first display name is the default, so the group must have at least one
        // display name entry or get(0) throws.
        String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(group.getPath(), group.getDisplayName().get(0).getValue(), currentLocale);
        for (String settingToBeSaved : values.keySet()) {
            // The lookup key for a setting is the group path joined directly to the setting name,
            // with no separator added here, and the raw key is the default name.
            String displaySettingToBeSaved = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(group.getPath() +settingToBeSaved, settingToBeSaved, currentLocale);
            if (!validSettings.contains(settingToBeSaved)) {
                ValidationResult result = new ValidationResult();
                
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(2);
                
                List<LocalizedString> settingToBeInserted = new ArrayList<LocalizedString>(1);
                settingToBeInserted.add(new LocalizedString(displaySettingToBeSaved, currentLocale));
                params.add(settingToBeInserted);
                params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                // The message text is formatted with the raw key and the group name, while params
                // carry the localized setting name first and the group name second.
                String message = ServiceMessageBundleUtil.getAdminLocaleValue("settingsBelongError", defaultMessageBundle.getString("settingsBelongError"),
                        currentLocale, settingToBeSaved, displayName);
                
                result.fail().addMessage(message, currentLocale, params);

                errors.add(result);
            }
        }
        return errors;
    }

}
