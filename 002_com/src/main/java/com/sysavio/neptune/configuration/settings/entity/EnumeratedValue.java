package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EnumeratedValueType complex type: one allowed value of an enumeration setting
 * and its display names.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnumeratedValueType", propOrder = {
    "displayName"
})
public class EnumeratedValue
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    // One DisplayName element per LocalizedString.
    @XmlElement(name = "DisplayName", required = true)
    protected List<LocalizedString> displayName;
    // The value that is stored when this entry is chosen.
    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * Gets the value of the displayName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LocalizedString }
     * 
     * 
     */
    public List<LocalizedString> getDisplayName() {
        if (displayName == null) {
            displayName = new ArrayList<LocalizedString>();
        }
        return this.displayName;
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

}
