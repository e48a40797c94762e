package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;

/**
 * Validates a role on behalf of another part of the system before the role is stored.
 * Implementations are found with {@link java.util.ServiceLoader}.
 */
public interface IRoleValidityService
{
    /**
     * @param role the role to be stored, with its permissions loaded
     * @throws RoleValidationException if the role is not valid
     */
    void validate( Role role ) throws RoleValidationException;
}
