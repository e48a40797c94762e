/*
 * Gathers a component's repeated "portlet" elements into one list of PortletType, in document
 * order.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The portlets of a component.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletListType", propOrder = { "portlet" })
public class PortletListType {

    @XmlElement(name = "portlet")
    protected List<PortletType> portlet;

    /**
     * The live list of portlets; never null.
     */
    public List<PortletType> getPortlet() {
        // Created on first access, so callers can add portlets through the returned list even when
        // none were unmarshalled.
        if (portlet == null) {
            portlet = new ArrayList<PortletType>();
        }
        return this.portlet;
    }
}
