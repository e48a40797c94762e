/*
 * Binds one permission element whose moduleName and permissionName attributes name a module and
 * one of its permissions. ComponentTypeModuleProvider groups these pairs by module name.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A permission of a module; a user holds it through the role "moduleName_permissionName".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizationDataType")
public class AuthorizationDataType {

    /**
     * Without schema validation, JAXB does not enforce required=true, so a missing attribute
     * leaves its field null.
     */
    @XmlAttribute(name = "moduleName", required = true)
    protected String moduleName;
    @XmlAttribute(name = "permissionName", required = true)
    protected String permissionName;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String value) {
        this.permissionName = value;
    }
}
