/*
 * Root binding for a component's registration data. It holds name and display name attributes plus
 * optional locations, menu items and portlets elements, marshalled in that order per propOrder.
 * ComponentTypeModuleProvider reads the menu items and portlets from it.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Registration data a component serves at {base url}/{component name}/component, as the root
 * element "component": its locations, menu items and portlets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentType", propOrder = { "locations", "menuItems", "portlets" })
public class ComponentType {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Optional attribute; null when absent.
    @XmlAttribute(name = "displayName")
    protected String displayName;
    // Each of these elements is optional, and its getter returns null when the element is absent
    // rather than an empty list, so callers must check, as ComponentTypeModuleProvider does.
    @XmlElement(name = "locations")
    protected LocationListType locations;
    @XmlElement(name = "menuItems")
    protected MenuItemListType menuItems;
    @XmlElement(name = "portlets")
    protected PortletListType portlets;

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

    public LocationListType getLocations() {
        return locations;
    }

    public void setLocations(LocationListType value) {
        this.locations = value;
    }

    public MenuItemListType getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(MenuItemListType value) {
        this.menuItems = value;
    }

    public PortletListType getPortlets() {
        return portlets;
    }

    public void setPortlets(PortletListType value) {
        this.portlets = value;
    }

    @Override
    public String toString() {
        // Only the two attributes are printed, not the nested locations, menu items or portlets.
        return "ComponentType[name=" + name + ", displayName=" + displayName + "]";
    }
}
