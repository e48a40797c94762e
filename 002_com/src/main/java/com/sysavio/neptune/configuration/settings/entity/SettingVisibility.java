package com.sysavio.neptune.configuration.settings.entity;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SettingVisibilityType: where a setting is shown. A setting without the
 * visibility attribute is shown like a visible one.
 * 
 */
@XmlType(name = "SettingVisibilityType")
@XmlEnum
public enum SettingVisibility {

    // The constant names are the attribute values in the XML, and the UI maps them by name.
    visible,
    hidden,
    advanced;

}
