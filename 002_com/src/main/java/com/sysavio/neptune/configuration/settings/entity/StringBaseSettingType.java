package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the string like settings (string, text, password): a string default value with optional
 * length bounds and pattern. It adds no XML content of its own, so JAXB skips it and binds the
 * subclasses directly to SettingDefinitionType.
 */
@XmlTransient
public abstract class StringBaseSettingType
    extends SettingDefinition
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Override
    public abstract String getDefaultValue();

    /**
     * @return the minimum length, or <code>null</code> if there is none
     */
    public abstract BigInteger getMinimumLength();

    /**
     * @return the maximum length, or <code>null</code> if there is none
     */
    public abstract BigInteger getMaximumLength();

    /**
     * @return the pattern the whole value must match, or <code>null</code> if there is none
     */
    public abstract String getRegex();

}
