/*
 * One pattern-to-path pair of a menu item's mappings, both required XML attributes.
 * PathMappingListType holds these with a defaultMapping path for unmatched cases; this class only
 * holds the strings and does no matching.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps a pattern to a path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathMappingType")
public class PathMappingType {

    @XmlAttribute(name = "pattern", required = true)
    protected String pattern;
    @XmlAttribute(name = "path", required = true)
    protected String path;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String value) {
        this.pattern = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
