package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StringSettingType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringSettingType", propOrder = {
    "defaultValue",
    "minimumLength",
    "maximumLength",
    "regex"
})
public class StringSetting
    extends StringBaseSettingType
    implements Serializable
{
    // Fixed at 1. Serialized copies stay readable only while the field layout is unchanged.
    private static final long serialVersionUID = 1L;


    // Required only in the generated schema. Without schema validation it may still be null after
    // unmarshalling.
    @XmlElement(name = "DefaultValue", required = true)
    protected String defaultValue;
    // BigInteger matches an unbounded XML integer. Both length bounds are null when their elements
    // are absent.
    @XmlElement(name = "MinimumLength")
    protected BigInteger minimumLength;
    @XmlElement(name = "MaximumLength")
    protected BigInteger maximumLength;
    // Kept as plain text. Nothing in this class compiles or checks the pattern.
    @XmlElement(name = "Regex")
    protected String regex;

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getDefaultValue() {
        // Narrows the abstract Object return type to String.
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the minimumLength property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMinimumLength() {
        return minimumLength;
    }

    /**
     * Sets the value of the minimumLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMinimumLength(BigInteger value) {
        this.minimumLength = value;
    }

    /**
     * Gets the value of the maximumLength property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMaximumLength() {
        return maximumLength;
    }

    /**
     * Sets the value of the maximumLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMaximumLength(BigInteger value) {
        this.maximumLength = value;
    }

    /**
     * Gets the value of the regex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegex() {
        return regex;
    }

    /**
     * Sets the value of the regex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegex(String value) {
        this.regex = value;
    }


}
