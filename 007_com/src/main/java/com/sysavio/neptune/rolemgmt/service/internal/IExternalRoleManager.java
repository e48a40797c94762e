package com.sysavio.neptune.rolemgmt.service.internal;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;

import java.util.Set;

import javax.naming.ldap.LdapContext;

/**
 * This extends the role management functions intended for external use.
 *
 */
public interface IExternalRoleManager extends IRoleManager {

    /**
     * Gets all roles the user belongs to.
     *
     * @param context  the LDAP context to search with
     * @param userKey  the user to find roles for
     */
    public Set<Role> getRolesForUser(LdapContext context, UserKey userKey);
    
    
}
