package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the service for managing roles.
 */
public interface IRoleManager
{

    /**
     * Gets all roles.
     * 
     * @return List of roles with a count of associated users.
     */
    public List<Role> getRoles();
    
    /**
     * Finds a specific set of roles.
     * 
     * @param search
     *            Search criteria.
     * @return Result of the search.
     */
    public SearchResult<Role> getRoles( SearchMetadata search );

    /**
     * Retrieves a role.
     * 
     * @param key
     *            The key for the role.
     * 
     * @return The requested role.
     */
    public Role getRole( RoleKey key );

    /**
     * Retrieves a role.
     * 
     * @param name
     *            The name of the role.
     * 
     * @return The requested role.
     */
    public Role getRole( String name );

    /**
     * Creates the supplied role in the system.
     * 
     * @param role
     *            The role to create in the system.
     * 
     * @return The persisted instance of the role.
     * 
     * @throws ValidationException
     *             If the role being inserted has the same name as an existing database resource.
     */
    public Role createRole( Role role )
            throws ValidationException;

    /**
     * Updates the supplied role in the system.
     * 
     * @param role
     *            The role to update in the system.
     * 
     * @return The persisted instance of the role.
     * 
     * @throws ValidationException
     *             If the role being inserted updates a role which does not match a corresponding database resource or
     *             if the role name is changed so that it has the same name as an existing database resource.
     */
    public Role updateRole( Role role )
            throws ValidationException;

    /**
     * Removes the specified role from the system.
     * 
     * @param roleKey
     *            The role to remove from the system.
     * 
     * @return {@code true} If the role was deleted.
     * 
     * @throws ValidationException
     *             If the role cannot be deleted.
     */
    public boolean deleteRole( RoleKey roleKey )
            throws ValidationException;
    
    /**
     * Removes the specified roles from the system.
     * 
     * @param roleKeys
     *          One or more role keys to be deleted.
     *          
     * @return true
     *          If at least one role is deleted.
     */
    public boolean deleteRoles( RoleKey... roleKeys );
    
    /**
     * Assigns a role all permissions available to it.
     *
     * @param roleKey the role key for which to assign all permissions.
     * 
     * @return A {@link Role} representing the role with all permissions assigned that it can.
     */
    public Role assignAllPermissions( RoleKey roleKey );
    
    /**
     * Assign role all permissions available.
     * @param roleName name of the role to assign all permissions to
     */
    public void assignAllPermissions( String roleName );
    
    /**
     * Indicates whether or not roles are read only.
     * 
     * @return {@code true} if roles are read only.
     * @deprecated
     */
    @Deprecated
    public boolean isReadOnly();
    
    /**
     * Indicates whether or not a particular role is read only.
     * 
     * @param role
     *            The role to check
     * 
     * @return {@code true} if the specified role is read only.
     * @deprecated
     */
    @Deprecated
    public boolean isReadOnly( Role role );

    /**
     * Get all administrator role keys.
     * 
     * @return the administrator role keys
     */
    public List<RoleKey> getAdministratorRoleKeys();

    /**
     * Get all administrator roles.
     * 
     * @return the administrator roles
     */
    public List<Role> getAdministratorRoles();
    
    /**
     * Get permission key according to the permission names.
     * @param permissions names
     * @return the permission ids
     */
    public List<Long> getPermissionByName( Set<String> permissions );
    
    /**
     * Gets roles name id map.
     * 
     * @param roleNames
     *            role names
     * @return roles name id map
     */
    public Map<String, Long> getRoleNameIdMap( Set<String> roleNames );
}
