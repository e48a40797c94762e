package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ComplexSettingType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComplexSettingType", propOrder = {
    "defaultValue",
    "settings"
})
public class ComplexSetting
    extends SettingDefinition
    implements Serializable
{
    // Fixed at 1, so serialized copies stay compatible only while the field layout is unchanged.
    private static final long serialVersionUID = 1L;

    // Marked required only in the generated schema. Unmarshalling without a schema does not
    // enforce it, so this can still be null.
    @XmlElement(name = "DefaultValue", required = true)
    protected String defaultValue;
    // Integer rather than int, so a missing min attribute reads as null instead of 0.
    @XmlAttribute(name = "min")
    protected Integer min;
    @XmlAttribute(name = "max")
    protected Integer max;
    // The element name picks the subclass, so every SettingDefinition subclass kept in this list
    // needs an entry here. ComplexType nests this class inside itself, so complex settings can be
    // any depth.
    @XmlElements({
        @XmlElement(name = "String", type = StringSetting.class),
        @XmlElement(name = "Text", type = TextSetting.class),
        @XmlElement(name = "Password", type = PasswordSetting.class),
        @XmlElement(name = "Integer", type = IntegerSetting.class),
        @XmlElement(name = "Float", type = FloatSetting.class),
        @XmlElement(name = "Boolean", type = BooleanSetting.class),
        @XmlElement(name = "Enumeration", type = EnumerationSetting.class),
        @XmlElement(name = "ComplexType", type = ComplexSetting.class)
    })
    protected List<SettingDefinition> settings;

    /**
     * Gets the value of the settings property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSettings().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SettingDefinition }
     * {@link StringSetting }
     * {@link TextSetting }
     * {@link PasswordSetting }
     * {@link IntegerSetting }
     * {@link FloatSetting }
     * {@link BooleanSetting }
     * {@link EnumerationSetting }
     * {@link ComplexSetting }
     * 
     * 
     */
    public List<SettingDefinition> getSettings() {
        // Created on first access, so callers never get null, even after setSettings(null).
        if (settings == null) {
            settings = new ArrayList<SettingDefinition>();
        }
        return this.settings;
    }

    // Replaces the live list. Later changes to the passed list show up in this object.
    public void setSettings(List<SettingDefinition> settings)
	{
		this.settings = settings;
	}

	/**
     * Gets the value of the defaultValue property.
     * 
     */
	@Override
    public String getDefaultValue() {
        // There is no setter for this value; it is filled only from the DefaultValue element.
        return defaultValue;
    }

	/**
     * Gets the value of the min property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMin(Integer value) {
        this.min = value;
    }

    /**
     * Gets the value of the max property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMax() {
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMax(Integer value) {
        this.max = value;
    }

}
