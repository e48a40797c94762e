/*
 * Keeps "menuGroup" and "menuItem" elements in one list typed as MenuItemType, so their relative
 * document order survives unmarshalling and marshalling. Each "menuGroup" becomes a
 * GroupMenuItemType and each "menuItem" a URLMenuItemType.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Menu groups and menu items, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItemListType", propOrder = { "menuGroupOrMenuItem" })
public class MenuItemListType {

    @XmlElements({
        @XmlElement(name = "menuGroup", type = GroupMenuItemType.class),
        @XmlElement(name = "menuItem", type = URLMenuItemType.class)
    })
    protected List<MenuItemType> menuGroupOrMenuItem;

    /**
     * The live list of menu groups and menu items; never null.
     */
    public List<MenuItemType> getMenuGroupOrMenuItem() {
        // Created lazily, so the getter never returns null; when marshalling, the runtime class of
        // each entry picks its element name.
        if (menuGroupOrMenuItem == null) {
            menuGroupOrMenuItem = new ArrayList<MenuItemType>();
        }
        return this.menuGroupOrMenuItem;
    }
}
