package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SettingsType complex type: the root of a settings definition file, holding its
 * setting groups.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingsType", propOrder = {
    "settingGroups"
})
public class Settings
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    @XmlElement(name = "SettingGroup")
    protected List<SettingGroup> settingGroups;

    /**
     * Gets the value of the settingGroups property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SettingGroup }
     * 
     * 
     */
    public List<SettingGroup> getSettingGroups() {
        if (settingGroups == null) {
            settingGroups = new ArrayList<SettingGroup>();
        }
        return this.settingGroups;
    }

}
