package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A menu group holding child groups and items. A group whose mergeRequired is true is merged with
 * the portal's menu of the same name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupMenuItemType", propOrder = { "children" })
public class GroupMenuItemType extends MenuItemType {

    @XmlElement(name = "children", required = true)
    protected MenuItemListType children;
    @XmlAttribute(name = "mergeRequired")
    protected Boolean mergeRequired;

    public MenuItemListType getChildren() {
        return children;
    }

    public void setChildren(MenuItemListType value) {
        this.children = value;
    }

    /**
     * False when the attribute is absent.
     */
    public boolean isMergeRequired() {
        return mergeRequired != null && mergeRequired.booleanValue();
    }

    public void setMergeRequired(Boolean value) {
        this.mergeRequired = value;
    }
}
