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
 * <p>Java class for SettingGroupType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingGroupType", propOrder = {
    "displayName",
    "changeSettingsNotificationClass",
    "upgrade",
    "settings"
})
public class SettingGroup implements Serializable
{
    private static final long serialVersionUID = 1L;
    // Separates the entries of the requiredLicenses attribute. For example, "A,B" names two
    // licenses.
    public static final String LICENSE_SPLIT_CHAR = ",";
    
    // One DisplayName element per LocalizedString.
    @XmlElement(name = "DisplayName", required = true)
    protected List<LocalizedString> displayName;
    // Kept as plain text. Nothing in this class loads or checks it.
    @XmlElement(name = "ChangeSettingsNotificationClass")
    protected String changeSettingsNotificationClass;
    // Stays null when no Upgrade element is present.
    @XmlElement(name = "Upgrade")
    protected UpgradeSettingType upgrade;
    // Uses the same element-to-subclass mapping as ComplexSetting. Keep both lists in step, or a
    // setting type readable in one place fails in the other.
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
    // Both path and parentPath are plain attributes. Each stays null when absent.
    @XmlAttribute(name = "path")
    protected String path;
    @XmlAttribute(name = "parentPath")
    protected String parentPath;
    // Holds all licenses in one string, separated by LICENSE_SPLIT_CHAR.
    @XmlAttribute(name = "requiredLicenses")
    protected String requiredLicenses;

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
        // Created on first access, so the getter never returns null.
        if (displayName == null) {
            displayName = new ArrayList<LocalizedString>();
        }
        return this.displayName;
    }

    /**
     * Gets the value of the changeSettingsNotificationClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChangeSettingsNotificationClass() {
        return changeSettingsNotificationClass;
    }

    /**
     * Sets the value of the changeSettingsNotificationClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChangeSettingsNotificationClass(String value) {
        this.changeSettingsNotificationClass = value;
    }

    /**
     * Gets the value of the upgrade property.
     * 
     * @return
     *     possible object is
     *     {@link UpgradeSettingType }
     *     
     */
    public UpgradeSettingType getUpgrade() {
        return upgrade;
    }

    /**
     * Sets the value of the upgrade property.
     * 
     * @param value
     *     allowed object is
     *     {@link UpgradeSettingType }
     *     
     */
    public void setUpgrade(UpgradeSettingType value) {
        this.upgrade = value;
    }

    /**
     * Gets the value of the settings property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the settings property.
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
        // Created on first access. There is no setter, so this live list is the only way to change
        // the settings.
        if (settings == null) {
            settings = new ArrayList<SettingDefinition>();
        }
        return this.settings;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the parentPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentPath() {
        return parentPath;
    }

    /**
     * Sets the value of the parentPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentPath(String value) {
        this.parentPath = value;
    }

    /**
     * @return the requiredLicenses
     */
	public String getRequiredLicenses()
	{
		return requiredLicenses;
	}

	/**
	 * @param requiredLicenses the requiredLicenses to set
	 */
	public void setRequiredLicenses(String requiredLicenses)
	{
		// Stores the joined string as given. No splitting or checking is done here.
		this.requiredLicenses = requiredLicenses;
	}

}
