/*
 * Describes one portlet: child elements for authorization data, the shown URL and style settings,
 * written in that order as propOrder fixes it, plus the attributes name (required), displayName
 * and displayFilter. Unlike the list types, these getters return null when the child element is
 * absent, so callers must check before use.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A portlet showing a URL of the component on the home page.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletType", propOrder = { "authorization", "url", "styles" })
public class PortletType {

    @XmlElement(name = "authorization")
    protected AuthorizationDataListType authorization;
    // A URLType gives a path plus an optional location name that selects a named base URL.
    @XmlElement(name = "url")
    protected URLType url;
    // Optional: a portlet without a "styles" element leaves this null rather than holding an empty
    // StyleListType.
    @XmlElement(name = "styles")
    protected StyleListType styles;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "displayName")
    protected String displayName;
    @XmlAttribute(name = "displayFilter")
    protected String displayFilter;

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

    public StyleListType getStyles() {
        return styles;
    }

    public void setStyles(StyleListType value) {
        this.styles = value;
    }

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

    public String getDisplayFilter() {
        return displayFilter;
    }

    public void setDisplayFilter(String value) {
        this.displayFilter = value;
    }
}
