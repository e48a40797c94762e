/*
 * Holds the base URLs of a component for JAXB: one optional default LocationType and any number of
 * NamedLocationType entries, written as repeated "location" elements after "defaultLocation". With
 * FIELD access, JAXB reads and writes the fields directly, so the accessors serve only Java
 * callers.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The base URLs of a component: a default one and named ones.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocationListType", propOrder = { "defaultLocation", "location" })
public class LocationListType {

    @XmlElement(name = "defaultLocation")
    protected LocationType defaultLocation;
    @XmlElement(name = "location")
    protected List<NamedLocationType> location;

    public LocationType getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(LocationType value) {
        this.defaultLocation = value;
    }

    /**
     * The live list of named locations; never null.
     */
    public List<NamedLocationType> getLocation() {
        // Created on first access, so callers can add locations through the returned list even
        // when no "location" element was unmarshalled.
        if (location == null) {
            location = new ArrayList<NamedLocationType>();
        }
        return this.location;
    }
}
