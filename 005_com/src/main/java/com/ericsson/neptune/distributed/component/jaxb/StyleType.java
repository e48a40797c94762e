/*
 * One name/value style setting carried as two attributes: name is required, and value is optional
 * and stays null when absent.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A style setting, such as name "height" with value "300px".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StyleType")
public class StyleType {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * No format is imposed here; a string such as "300px" is kept exactly as given.
     */
    @XmlAttribute(name = "value")
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
