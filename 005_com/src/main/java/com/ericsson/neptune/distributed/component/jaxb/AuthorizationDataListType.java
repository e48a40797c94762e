package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The permissions a user needs, all of them, to see a menu item or portlet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizationDataListType", propOrder = { "permission" })
public class AuthorizationDataListType {

    @XmlElement(name = "permission")
    protected List<AuthorizationDataType> permission;

    /**
     * The live list of permissions; never null.
     */
    public List<AuthorizationDataType> getPermission() {
        if (permission == null) {
            permission = new ArrayList<AuthorizationDataType>();
        }
        return this.permission;
    }
}
