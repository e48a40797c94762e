package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Status of a registered component. The ordinals are the status ids stored with a component, so
 * the constants keep the order of
 * {@link com.ericsson.neptune.componentmgr.service.IComponentManager.ComponentStatusType}.
 */
@XmlType(name = "ComponentStatusType")
@XmlEnum
public enum ComponentStatusType {

    STARTING, STARTED, STOPPING, STOPPED, UNKNOWN, ACTIVE, INACTIVE;

    public String value() {
        return name();
    }

    public static ComponentStatusType fromValue(String v) {
        return valueOf(v);
    }
}
