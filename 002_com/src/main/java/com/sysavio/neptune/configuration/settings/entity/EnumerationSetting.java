package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EnumerationSettingType complex type: a setting whose value is one of a list
 * of allowed values.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnumerationSettingType", propOrder = {
    "defaultValue",
    "allowedValue"
})
public class EnumerationSetting
    extends SettingDefinition
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    // Nothing here checks that the default is one of the allowed values.
    @XmlElement(name = "DefaultValue", required = true)
    protected String defaultValue;
    @XmlElement(name = "AllowedValue", required = true)
    protected List<EnumeratedValue> allowedValue;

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
     * Gets the value of the allowedValue property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EnumeratedValue }
     * 
     * 
     */
    public List<EnumeratedValue> getAllowedValue() {
        if (allowedValue == null) {
            allowedValue = new ArrayList<EnumeratedValue>();
        }
        return this.allowedValue;
    }

}
