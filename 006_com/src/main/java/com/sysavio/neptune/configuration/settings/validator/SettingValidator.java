package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.Map;

/**
 * Checks the value of one setting against its definition. Implementations are created by class
 * name through their no-argument constructor, one instance per validation.
 */
public interface SettingValidator {

    /**
     * @param setting the definition of the setting
     * @param value the value to check, may be null
     * @return the result, failed with its messages when the value is not valid
     */
    ValidationResult validate(SettingDefinition setting, String value);

    /**
     * @param validatorParameters parameters of this validator
     */
    void setValidatorParameters(Map<String, String> validatorParameters);

    /**
     * @param otherSettingsValues the values of the whole group being validated, keyed by setting
     *            path
     */
    void setOtherSettingsValues(Map<String, String> otherSettingsValues);
}
