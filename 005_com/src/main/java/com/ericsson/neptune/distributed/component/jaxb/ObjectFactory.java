/*
 * Registry JAXB uses to build each component-description class of this package and to wrap a
 * ComponentType as the "component" root element. Each create method returns a new, empty object.
 * createComponent supplies the element name a bare ComponentType lacks, so it can be marshalled as
 * the document root.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory of the component registration data types, and of the root element "component".
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * An empty namespace URI makes the root element unqualified, matching namespace = "" in the
     * declaration below.
     */
    private static final QName COMPONENT_QNAME = new QName("", "component");

    public ObjectFactory() {
    }

    public ComponentType createComponentType() {
        return new ComponentType();
    }

    public LocationListType createLocationListType() {
        return new LocationListType();
    }

    public LocationType createLocationType() {
        return new LocationType();
    }

    public NamedLocationType createNamedLocationType() {
        return new NamedLocationType();
    }

    public MenuItemListType createMenuItemListType() {
        return new MenuItemListType();
    }

    public GroupMenuItemType createGroupMenuItemType() {
        return new GroupMenuItemType();
    }

    public URLMenuItemType createURLMenuItemType() {
        return new URLMenuItemType();
    }

    public URLType createURLType() {
        return new URLType();
    }

    public PathMappingListType createPathMappingListType() {
        return new PathMappingListType();
    }

    public PathMappingType createPathMappingType() {
        return new PathMappingType();
    }

    public AuthorizationDataListType createAuthorizationDataListType() {
        return new AuthorizationDataListType();
    }

    public AuthorizationDataType createAuthorizationDataType() {
        return new AuthorizationDataType();
    }

    public PortletListType createPortletListType() {
        return new PortletListType();
    }

    public PortletType createPortletType() {
        return new PortletType();
    }

    public StyleListType createStyleListType() {
        return new StyleListType();
    }

    public StyleType createStyleType() {
        return new StyleType();
    }

    /**
     * Declares the global "component" element; JAXB finds it when a context is created for this
     * package or factory.
     */
    @XmlElementDecl(namespace = "", name = "component")
    public JAXBElement<ComponentType> createComponent(ComponentType value) {
        // A null scope is treated by JAXBElement as the global scope, so this element belongs to
        // no enclosing type.
        return new JAXBElement<ComponentType>(COMPONENT_QNAME, ComponentType.class, null, value);
    }
}
