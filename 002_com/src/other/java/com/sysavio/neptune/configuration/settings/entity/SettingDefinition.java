package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SettingDefinitionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingDefinitionType", propOrder = {
    "displayName",
    "helpText",
    "validators"
})
@XmlSeeAlso({
    // Lists the concrete subclasses, so a JAXB context built from this abstract type can also bind
    // them. A new subclass must be added here as well as to every XmlElements list of settings.
    BooleanSetting.class,
    FloatSetting.class,
    StringSetting.class,
    EnumerationSetting.class,
    IntegerSetting.class,
    ComplexSetting.class
})
public abstract class SettingDefinition
    implements Serializable
{
    // Fixed at 1 and shared in form by all setting classes. Changing the fields breaks reading
    // older serialized copies.
    private static final long serialVersionUID = 1L;

    // This is a list because there is one DisplayName element per LocalizedString. The same holds
    // for HelpText.
    @XmlElement(name = "DisplayName", required = true)
    protected List<LocalizedString> displayName;
    @XmlElement(name = "HelpText", required = true)
    protected List<LocalizedString> helpText;
    // Stays null when no Validators element is present.
    @XmlElement(name = "Validators")
    protected Validators validators;
    @XmlAttribute(name = "name")
    protected String name;
    // Primitive boolean, so a missing required attribute reads as false. The same holds for
    // restartRequired.
    @XmlAttribute(name = "required")
    protected boolean required;
    @XmlAttribute(name = "restartRequired")
    protected boolean restartRequired;
    // Stays null when the visibility attribute is missing.
    @XmlAttribute(name = "visibility")
    protected SettingVisibility visibility;

    /**
     * Gets the value of the displayName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the displayName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDisplayName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LocalizedString }
     * 
     * 
     */
    public List<LocalizedString> getDisplayName() {
        // Created on first access, so the getter never returns null. Callers add to the returned
        // list directly.
        if (displayName == null) {
            displayName = new ArrayList<LocalizedString>();
        }
        return this.displayName;
    }

    /**
     * Gets the value of the helpText property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the helpText property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHelpText().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LocalizedString }
     * 
     * 
     */
    public List<LocalizedString> getHelpText() {
        // Created on first access, for the same reason as displayName.
        if (helpText == null) {
            helpText = new ArrayList<LocalizedString>();
        }
        return this.helpText;
    }

    /**
     * Gets the value of the validators property.
     * 
     * @return
     *     possible object is
     *     {@link Validators }
     *     
     */
    public Validators getValidators() {
        return validators;
    }

    /**
     * Sets the value of the validators property.
     * 
     * @param value
     *     allowed object is
     *     {@link Validators }
     *     
     */
    public void setValidators(Validators value) {
        this.validators = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the required property.
     * 
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     * 
     */
    public void setRequired(boolean value) {
        this.required = value;
    }
    
	/**
	 * @return the restartRequired
	 */
	public boolean isRestartRequired()
	{
		return restartRequired;
	}

	/**
	 * @param restartRequired the restartRequired to set
	 */
	public void setRestartRequired(boolean restartRequired)
	{
		this.restartRequired = restartRequired;
	}

	/**
	 * @return the visibility
	 */
	public SettingVisibility getVisibility()
	{
		return visibility;
	}

	/**
	 * @param visibility the visibility to set
	 */
	public void setVisibility(SettingVisibility visibility)
	{
		this.visibility = visibility;
	}

    /**
     * Gets the default value of this setting.
     * 
     */
    public abstract Object getDefaultValue();
}
