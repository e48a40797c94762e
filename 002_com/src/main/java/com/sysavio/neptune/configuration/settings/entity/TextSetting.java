package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TextSettingType complex type: a string setting edited as multi-line text. It
 * has the same content as a string setting.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextSettingType")
public class TextSetting
    extends StringSetting
    implements Serializable
{
    private static final long serialVersionUID = 1L;

}
