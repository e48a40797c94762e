package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PasswordSettingType complex type: a string setting whose value is masked when
 * edited. It has the same content as a string setting.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PasswordSettingType")
public class PasswordSetting
    extends StringSetting
    implements Serializable
{
    private static final long serialVersionUID = 1L;

}
