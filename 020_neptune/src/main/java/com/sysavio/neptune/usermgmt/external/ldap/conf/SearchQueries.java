/*
 * Holds the two LdapQuery searches of a ProviderConfiguration. JAXB fills both fields directly
 * through field access, so the setters are only for code that builds a configuration itself.
 */
package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The searches that list directory users: all of them, or those matching a criteria text.
 */
@XmlType(name = "searchQueries")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchQueries {

    /**
     * required only marks the element as required in the generated schema. Without schema
     * validation, a missing element leaves the field null.
     */
    @XmlElement(required = true)
    protected LdapQuery findAllQuery;

    @XmlElement(required = true)
    protected LdapQuery findByCriteriaQuery;

    public LdapQuery getFindAllQuery() {
        return findAllQuery;
    }

    public void setFindAllQuery(LdapQuery findAllQuery) {
        this.findAllQuery = findAllQuery;
    }

    public LdapQuery getFindByCriteriaQuery() {
        return findByCriteriaQuery;
    }

    public void setFindByCriteriaQuery(LdapQuery findByCriteriaQuery) {
        this.findByCriteriaQuery = findByCriteriaQuery;
    }
}
