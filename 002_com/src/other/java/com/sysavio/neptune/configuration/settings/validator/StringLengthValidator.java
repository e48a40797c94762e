package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.StringSetting;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates a StringSetting Value against its Minimum and Maximum Length.
 *
 */
public class StringLengthValidator extends AbstractSettingValidator {
    /**
     * Validates the Value against a StringSetting's minimum and maximum length.
     *
     * @param pSetting - the Setting definition.
     * @param pValue   - the Setting Value to be validated.
     * @return ValidationResult.success if the trimmed value length is within the Setting's length limits.
     */
    @Override
    public ValidationResult validate(SettingDefinition pSetting, String pValue) {
        // Throws ClassCastException unless the definition is a StringSetting, so this validator
        // must only be paired with string settings.
        StringSetting setting = (StringSetting) pSetting;
        ValidationResult result = new ValidationResult();

        // Null or whitespace-only values skip both length checks and pass.
        if (pValue != null && !pValue.trim().isEmpty()) {
            int length = 0;
            // Length is measured on the trimmed value: "  abc " counts as 3.
            length = pValue.trim().length();

            BigInteger min = setting.getMinimumLength();
            if (min != null && length < min.intValue()) {
                List<List<LocalizedString>> params = new ArrayList();
                params.add(setting.getDisplayName());
                List<LocalizedString> maxParam = new ArrayList(1);
                maxParam.add(new LocalizedString(min.toString(), "en"));
                params.add(maxParam);
                result.fail().addMessage("{0} must be at least {1} characters long.", "en", params);
            }

            BigInteger max = setting.getMaximumLength();
            // Does the value length exceed the limit, if there is one?
            if (max != null && length > max.intValue()) {
                List<List<LocalizedString>> params = new ArrayList();
                params.add(setting.getDisplayName());
                List<LocalizedString> maxParam = new ArrayList(1);
                maxParam.add(new LocalizedString(max.toString(), "en"));
                params.add(maxParam);

                // Both checks run independently, so breaking both limits adds two messages to the
                // same result.
                result.fail().addMessage("{0} should not exceed the {1} characters limit. ", "en", params);
            }
        }

        // Marks success only when neither limit was broken; a failed result stays failed.
        if (!result.hasFailed()) {
            result.success();
        }

        return result;
    }
}
