package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A path below a location: the named one, or the default location when no name is given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URLType")
public class URLType {

    @XmlAttribute(name = "locationName")
    protected String locationName;
    @XmlAttribute(name = "path", required = true)
    protected String path;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String value) {
        this.locationName = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
