package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * How a user's DN is found for the password check, when the stored user has no external key:
 * either by a search on the user name, or built from the user name with a prefix and a suffix.
 * Exactly one of the two is given.
 */
@XmlType(name = "authenticationConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthenticationConfiguration {

    @XmlElement
    protected SearchAndAuthenticate searchAndAuthenticate;

    @XmlElement
    protected AuthenticateOnly authenticateOnly;

    public SearchAndAuthenticate getSearchAndAuthenticate() {
        return searchAndAuthenticate;
    }

    public void setSearchAndAuthenticate(SearchAndAuthenticate searchAndAuthenticate) {
        this.searchAndAuthenticate = searchAndAuthenticate;
    }

    public AuthenticateOnly getAuthenticateOnly() {
        return authenticateOnly;
    }

    public void setAuthenticateOnly(AuthenticateOnly authenticateOnly) {
        this.authenticateOnly = authenticateOnly;
    }

    /**
     * The user's DN is the one entry the query finds for the user name.
     */
    @XmlType(name = "searchAndAuthenticate")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class SearchAndAuthenticate {

        @XmlElement(required = true)
        protected LdapQuery findByUserNameQuery;

        public LdapQuery getFindByUserNameQuery() {
            return findByUserNameQuery;
        }

        public void setFindByUserNameQuery(LdapQuery findByUserNameQuery) {
            this.findByUserNameQuery = findByUserNameQuery;
        }
    }

    /**
     * The user's DN is the prefix, the user name and the suffix.
     */
    @XmlType(name = "authenticateOnly")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class AuthenticateOnly {

        @XmlElement(name = "userDNPrefix")
        protected String userDNPrefix;

        @XmlElement(name = "userDNSuffix")
        protected String userDNSuffix;

        public String getUserDNPrefix() {
            return userDNPrefix;
        }

        public void setUserDNPrefix(String userDNPrefix) {
            this.userDNPrefix = userDNPrefix;
        }

        public String getUserDNSuffix() {
            return userDNSuffix;
        }

        public void setUserDNSuffix(String userDNSuffix) {
            this.userDNSuffix = userDNSuffix;
        }
    }
}
