/*
 * Holds a portlet's style settings as repeated "style" elements, each a name/value StyleType, kept
 * in document order.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Style settings of a portlet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StyleListType", propOrder = { "style" })
public class StyleListType {

    @XmlElement(name = "style")
    protected List<StyleType> style;

    /**
     * The live list of styles; never null.
     */
    public List<StyleType> getStyle() {
        // Created lazily, so the getter never returns null and additions go straight into the list
        // that is marshalled.
        if (style == null) {
            style = new ArrayList<StyleType>();
        }
        return this.style;
    }
}
