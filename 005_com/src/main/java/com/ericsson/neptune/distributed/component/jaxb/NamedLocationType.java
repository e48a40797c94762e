/*
 * Adds a required "name" attribute to LocationType, so a named location element carries both a
 * name and, as its text, the base URL that a URLType's locationName refers to.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A base URL that URLs refer to by its name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamedLocationType")
public class NamedLocationType extends LocationType {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
