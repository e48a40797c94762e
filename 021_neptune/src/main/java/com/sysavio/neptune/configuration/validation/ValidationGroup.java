package com.sysavio.neptune.configuration.validation;

/**
 * Passed to the SettingsValidatorService constructor. Each constant turns off the group-level
 * consistency check for one kind of group; per-setting validators still run.
 */
public enum ValidationGroup {
    /**
     * Skip validation on undefined setting values for simple type settings.
     * Exception will not be thrown for setting fields at top level but not part
     * of the setting group's definition
     */
    SIMPLE_GROUP_UNDEFINED_SETTINGS,
    
    /**
     * Skip validation on undefined setting values for complex type settings.
     * Exception will not be thrown for setting values present in an array 
     * of complex settings if the element at the given array index does not exist.
     */
    COMPLEX_GROUP_UNDEFINED_SETTINGS;
}
