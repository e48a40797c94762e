package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for LocalizedString complex type: a text with the language it is written in.
 * 
 * <p>For example, {@code <DisplayName lang="en_US">Date and Time</DisplayName>}.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizedString", propOrder = {
    "value"
})
public class LocalizedString
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    // The element text.
    @XmlValue
    protected String value;
    // Stays null when the lang attribute is absent.
    @XmlAttribute(name = "lang")
    protected String lang;

    public LocalizedString() {
    }

    public LocalizedString(String value, String lang) {
        this.value = value;
        this.lang = lang;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the lang property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLang() {
        return lang;
    }

    /**
     * Sets the value of the lang property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLang(String value) {
        this.lang = value;
    }

}
