package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * EXTERNAL: users are managed in the directory; HYBRID: local users next to users authenticated
 * by the directory.
 */
@XmlType(name = "modeType")
@XmlEnum
public enum ModeType {
    EXTERNAL,
    HYBRID
}
