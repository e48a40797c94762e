package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The directory server: its URL, the base DN of searches, and the DN and password the server binds
 * with to search (no bind DN means anonymous searches).
 */
@XmlType(name = "connectionConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionConfiguration {

    @XmlElement(required = true)
    protected String url;

    @XmlElement(required = true)
    protected String baseDN;

    @XmlElement
    protected String bindDN;

    @XmlElement
    protected String bindPassword;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }

    public String getBindDN() {
        return bindDN;
    }

    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    public String getBindPassword() {
        return bindPassword;
    }

    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }
}
