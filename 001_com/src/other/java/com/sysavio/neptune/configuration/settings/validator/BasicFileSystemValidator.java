/*
 * Checks that a setting's value names an existing directory that the running process can both read
 * and write, and returns a localized ValidationResult. validate gets the thread's locale and the
 * setting's localized display name, then tests the path in order: is it a directory, is it
 * readable, is it writable. The first check that fails adds one message and returns a failed
 * result. A null or empty value fails with the same message as a path that is not a directory.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Checks value of the SETTING can be access as a valid directory or not.
 *
 *
 */

public class BasicFileSystemValidator implements SettingValidator {

    /**
     * The validator base message bundle.
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");


    /**
     * No other settings are consulted, so the values passed here are ignored.
     */
    @Override
    public void setOtherSettingsValues(Map<String, String> otherSettingsValues) {
    }

    /**
     * Takes no validator parameters; the map is ignored.
     */
    @Override
    public void setValidatorParameters(Map<String, String> validatorParameters) {
    }

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {

        String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
        ValidationResult result = new ValidationResult();
        List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
        // The first display-name entry is the fallback label, so the setting must carry at least
        // one display name or get(0) throws.
        String diplayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
                setting.getDisplayName().get(0).getValue(), currentLocale);
        // The display name becomes the only message argument and fills {0}.
        params.add(ServiceMessageBundleUtil.createLocalizedParam(diplayName));
        // Built before the value check because both the not-a-directory branch and the empty-value
        // branch report it.
        String needValidPathMessage = ServiceMessageBundleUtil.getAdminLocaleValue("needValidPath",
                defaultMessageBundle.getString("needValidPath"),
                currentLocale, diplayName);

        if (value != null && !value.isEmpty()) {

            File directory = new File(value);

            // isDirectory is false for a missing path as well as for a regular file, so both cases
            // report needValidPath.
            if (!directory.isDirectory()) {
                result.addMessage(needValidPathMessage, currentLocale, params);
                return result.fail();
            }

            if (!directory.canRead()) {
                // The literal "{0}" prefix is paired with params, whose entry is the display name,
                // followed by the raw path.
                result.addMessage("{0}: " + value
                                + ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("directoryNotAccessible",
                        defaultMessageBundle.getString("directoryNotAccessible"), currentLocale),
                        currentLocale, params);
                return result.fail();
            }

            if (!directory.canWrite()) {
                result.addMessage("{0}: " + value
                                + ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("directoryPermissionError",
                        defaultMessageBundle.getString("directoryPermissionError"), currentLocale),
                        currentLocale, params);
                return result.fail();
            }

            return result.success();
        }

        result.addMessage(needValidPathMessage, currentLocale, params);
        return result.fail();
    }
}
