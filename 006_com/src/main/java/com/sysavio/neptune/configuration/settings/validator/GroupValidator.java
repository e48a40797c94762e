package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.List;
import java.util.Map;

/**
 * Checks the values of a setting group as a whole, for example that every key belongs to the
 * group.
 */
public interface GroupValidator {

    /**
     * @param group the definition of the group
     * @param values the values to check, keyed by setting path
     * @return one failed result per problem found, empty when the values are consistent
     */
    List<ValidationResult> validate(SettingGroup group, Map<String, String> values);
}
