package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The LDAP configuration (root element "ldapConfiguration" of ldapConfiguration.xml): the user
 * configuration mode, the directory connection, how directory attributes map to user fields, how
 * users are listed and how they are authenticated.
 */
@XmlRootElement(name = "ldapConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class LdapConfiguration {

    /** EXTERNAL when not given. */
    @XmlElement
    protected ModeType mode;

    @XmlElement
    protected boolean createInternalUserAllowed;

    @XmlElement(required = true)
    protected ConnectionConfiguration connection;

    @XmlElement(required = true)
    protected UserAttributeMapping userAttributes;

    @XmlElement(required = true)
    protected ProviderConfiguration provider;

    /** The element keeps the name the code has always read. */
    @XmlElement(name = "authenication", required = true)
    protected AuthenticationConfiguration authenication;

    public ModeType getMode() {
        return mode == null ? ModeType.EXTERNAL : mode;
    }

    public void setMode(ModeType mode) {
        this.mode = mode;
    }

    public boolean isCreateInternalUserAllowed() {
        return createInternalUserAllowed;
    }

    public void setCreateInternalUserAllowed(boolean createInternalUserAllowed) {
        this.createInternalUserAllowed = createInternalUserAllowed;
    }

    public ConnectionConfiguration getConnection() {
        return connection;
    }

    public void setConnection(ConnectionConfiguration connection) {
        this.connection = connection;
    }

    public UserAttributeMapping getUserAttributes() {
        return userAttributes;
    }

    public void setUserAttributes(UserAttributeMapping userAttributes) {
        this.userAttributes = userAttributes;
    }

    public ProviderConfiguration getProvider() {
        return provider;
    }

    public void setProvider(ProviderConfiguration provider) {
        this.provider = provider;
    }

    public AuthenticationConfiguration getAuthenication() {
        return authenication;
    }

    public void setAuthenication(AuthenticationConfiguration authenication) {
        this.authenication = authenication;
    }
}
