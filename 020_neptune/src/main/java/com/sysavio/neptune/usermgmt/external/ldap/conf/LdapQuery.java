package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An LDAP search: the filter expression (with {0} standing for the search argument, which is
 * escaped), the base DN (the connection's when not given) and the scope (SUBTREE when not given).
 */
@XmlType(name = "ldapQuery")
@XmlAccessorType(XmlAccessType.FIELD)
public class LdapQuery {

    @XmlElement(required = true)
    protected String filterExpression;

    @XmlElement
    protected String baseDN;

    @XmlElement
    protected SearchScope searchScope;

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }

    public SearchScope getSearchScope() {
        return searchScope == null ? SearchScope.SUBTREE : searchScope;
    }

    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }
}
