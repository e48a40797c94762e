package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Path mappings of a menu item, with the path used when no pattern matches.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathMappingListType", propOrder = { "mapping" })
public class PathMappingListType {

    @XmlElement(name = "mapping")
    protected List<PathMappingType> mapping;
    @XmlAttribute(name = "defaultMapping")
    protected String defaultMapping;

    /**
     * The live list of mappings; never null.
     */
    public List<PathMappingType> getMapping() {
        if (mapping == null) {
            mapping = new ArrayList<PathMappingType>();
        }
        return this.mapping;
    }

    public String getDefaultMapping() {
        return defaultMapping;
    }

    public void setDefaultMapping(String value) {
        this.defaultMapping = value;
    }
}
