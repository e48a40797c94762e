/*
 * Maps an element whose whole text content is a base URL into value through @XmlValue; @XmlSeeAlso
 * makes the NamedLocationType subclass known to any JAXB context built from this class.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A base URL, given as the element text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocationType", propOrder = { "value" })
@XmlSeeAlso({ NamedLocationType.class })
public class LocationType {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
