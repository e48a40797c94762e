/*
 * A menu entry that opens a URL, adding to the shared name and displayName three optional child
 * elements written in the order authorization, url, mappings. MenuItemListType stores it under the
 * "menuItem" element name. When mappings is set, its patterns choose among paths and its
 * defaultMapping covers unmatched cases. Each getter returns null when its element is absent.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A menu item that opens a URL, or one of several paths chosen by pattern when it has mappings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URLMenuItemType", propOrder = { "authorization", "url", "mappings" })
public class URLMenuItemType extends MenuItemType {

    @XmlElement(name = "authorization")
    protected AuthorizationDataListType authorization;
    @XmlElement(name = "url")
    protected URLType url;
    @XmlElement(name = "mappings")
    protected PathMappingListType mappings;

    public AuthorizationDataListType getAuthorization() {
        return authorization;
    }

    public void setAuthorization(AuthorizationDataListType value) {
        this.authorization = value;
    }

    public URLType getUrl() {
        return url;
    }

    public void setUrl(URLType value) {
        this.url = value;
    }

    public PathMappingListType getMappings() {
        return mappings;
    }

    public void setMappings(PathMappingListType value) {
        this.mappings = value;
    }
}
