package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.StringSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validates a StringSetting definition and it's value.
 *
 */
public class StringPatternValidator extends AbstractSettingValidator {
    /**
     * Validates a String Setting's value against the Setting's provided regular expression.
     *
     * @param pSetting - the Setting definition.
     * @param pValue   - the Setting Value to be validated.
     * @return ValidationResult.success if the value is succesfully validated by the regular expression.
     */
    @Override
    public ValidationResult validate(SettingDefinition pSetting, String pValue) {
        // Throws ClassCastException unless the definition is a StringSetting.
        StringSetting setting = (StringSetting) pSetting;
        ValidationResult result = new ValidationResult();

        // Is the new value rejected by the pattern?
        if (pValue != null && !pValue.trim().isEmpty() && setting.getRegex() != null
                && !Pattern.matches(setting.getRegex(), pValue.trim())) {
            // Pattern.matches needs the whole trimmed value to match. With regex \d+, " 42 "
            // passes but "42a" fails. Blank values and a missing regex are not checked and pass.
            List<List<LocalizedString>> params = new ArrayList();
            params.add(setting.getDisplayName());
            result.fail().addMessage("{0} must match the specified format. See help for more information.", "en", params);
        }

        if (!result.hasFailed()) {
            result.success();
        }

        return result;
    }
}
