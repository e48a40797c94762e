package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.naming.directory.SearchControls;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The depth of an LDAP search below its base DN.
 */
@XmlType(name = "searchScope")
@XmlEnum
public enum SearchScope {
    OBJECT(SearchControls.OBJECT_SCOPE),
    ONELEVEL(SearchControls.ONELEVEL_SCOPE),
    SUBTREE(SearchControls.SUBTREE_SCOPE);

    private final int scope;

    SearchScope(int scope) {
        this.scope = scope;
    }

    /**
     * @return the scope constant of {@link SearchControls}
     */
    public int getScope() {
        return scope;
    }
}
