/*
 * Shared base for single-setting validators. It keeps the parameter maps passed in by the setters
 * and builds the success or failure ValidationResult that subclasses return. Both failure builders
 * resolve the setting's display name for the thread's current locale and attach it as the first
 * message parameter, so messages can place it with {0}.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class AbstractSettingValidator implements SettingValidator {

    protected static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");
    /**
     * Both maps stay null until their setters are called.
     */
    protected Map<String, String> validatorParameters;
    protected Map<String, String> otherSettingsValues;

    /**
     * The same instance is returned on every success, so it is shared between callers.
     */
    private static final ValidationResult SUCCESS_VALIDATION_RESULT = new ValidationResult().success();

    @Override
    public void setValidatorParameters(Map<String, String> validatorParameters) {
        this.validatorParameters = validatorParameters;
    }

    @Override
    public void setOtherSettingsValues(Map<String, String> otherSettingsValues) {
        this.otherSettingsValues = otherSettingsValues;
    }

    protected ValidationResult getFailValidationResultWithLocalKey(SettingDefinition setting, String localKey) {
        String currentLocal = getCurrentLocal();
        ValidationResult result = new ValidationResult();

        List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
        // Falls back to the setting's path when there is no DisplayName entry; otherwise the first
        // entry's value is the default text.
        String diplayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
                setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocal);
        params.add(ServiceMessageBundleUtil.createLocalizedParam(diplayName));

        // The text for localKey comes from getAdminLocaleValue, with the ValidatorMessages bundle
        // entry as the default; ResourceBundle.getString throws MissingResourceException if the
        // key is absent there.
        String message = ServiceMessageBundleUtil.getAdminLocaleValue(localKey, defaultMessageBundle.getString(localKey)
                , currentLocal, diplayName);

        return result.addMessage(message, currentLocal, params).fail();
    }

    protected ValidationResult getFailValidationResultWithMessage(SettingDefinition setting, String message) {
        ValidationResult result = new ValidationResult();
        String currentLocal = getCurrentLocal();
        List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
        String diplayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
                setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocal);
        params.add(ServiceMessageBundleUtil.createLocalizedParam(diplayName));

        // Unlike the local-key variant, the message is used as given, so the caller must put {0}
        // in it to show the display name.
        return result.addMessage(message, currentLocal, params).fail();
    }

    protected ValidationResult getSuccessValidationResult() {
        return SUCCESS_VALIDATION_RESULT;
    }

    protected String getCurrentLocal() {
        return I18nLocaleUtil.getThreadScopeLocaleValue();
    }
}
