/*
 * Abstract base of the two menu entry kinds, holding the attributes they share: a required "name"
 * and an optional "displayName". @XmlSeeAlso registers GroupMenuItemType and URLMenuItemType with
 * JAXB, which the mixed list in MenuItemListType relies on.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * What menu groups and menu items share: a name and a display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItemType")
@XmlSeeAlso({ GroupMenuItemType.class, URLMenuItemType.class })
public abstract class MenuItemType {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "displayName")
    protected String displayName;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }
}
