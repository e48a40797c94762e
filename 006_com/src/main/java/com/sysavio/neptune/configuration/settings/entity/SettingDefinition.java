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
 * Base class to represent a setting
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingDefinitionType",
propOrder= {"displayName", "helpText", "validators", "from"
})
@XmlSeeAlso({ BooleanSetting.class, FloatSetting.class, StringSetting.class, TextSetting.class, PasswordSetting.class, EnumerationSetting.class, IntegerSetting.class, ComplexSetting.class})
public abstract class  SettingDefinition implements Serializable {
    // Keep this value unchanged while existing serialized instances must still load; changing it
    // makes them unreadable.
    private static final long serialVersionUID = 1L;

    /**
     * its the path where the setting definition represented by this object is declared
     * example: cms/CacheSettings
     */
    private transient String path;
    
    // Every element field must also appear in the propOrder of the class annotation, or JAXB
    // rejects the class. Attribute fields are not listed there.
    @XmlElement(name = "DisplayName", required = true)
    protected List<LocalizedString> displayName;
    @XmlElement(name = "HelpText", required = true)
    protected List<LocalizedString> helpText;
    @XmlElement(name = "Validators")
    protected Validators validators;
    @XmlElement(name = "From")
    protected String from;
    @XmlAttribute(name = "name")
    protected String name;
    // When these attributes are absent from the XML, required and restartRequired stay false and
    // visibility stays null.
    @XmlAttribute(name = "required")
    protected boolean required;
    @XmlAttribute(name = "restartRequired")
    protected boolean restartRequired;
    @XmlAttribute(name = "visibility")
    protected SettingVisibility visibility;

    
    /**
     * its the path where the setting definition represented by this object is declared
     * example: cms/CacheSettings
     * @return
     */
    public String getPath() {
        return path;
    }

    
    /**
     * its the path where the setting definition represented by this object is declared
     * example: cms/CacheSettings
     */
    public void setPath(String path) {
        // The field is transient, so both JAXB field access and Java serialization skip it. It
        // must be set again after unmarshalling or deserializing. Validators read it to look up
        // localized display names.
        this.path = path;
    }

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
        // The list is created on first access, so this never returns null. Validators still read
        // get(0), so at least one entry must be present.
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
        // The list is created on first access, so this never returns null.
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
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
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
    
    // Each subtype returns its own default, typed to match the kind of setting.
    public abstract Object getDefaultValue();

    /**
     * Gets the value of the restartRequired property.
     * 
     */
    public boolean isRestartRequired() {
        return restartRequired;
    }

    /**
     * Sets the value of the restartRequired property.
     * 
     */
    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }
    
    /**
     * Gets the value of visibility settings
     * 
     * @return 
     *          the setting visibility, or <code>null</code> if not defined
     */
    public SettingVisibility getVisibility(){
    	return visibility;
    }
    /**
     * Sets the value of visibility settings
     */
    public void setVisibility(SettingVisibility visibility){
    	this.visibility = visibility;
    }
}
