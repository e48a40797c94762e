/*
 * Serves role lookups and changes from the realm database as a stateless local bean, through a
 * container-injected JPA entity manager. Reads use a JPQL select, a named query by name, or a
 * primary-key lookup through the private find helper, and writes use persist, merge or remove.
 * Deleting a role and the read-only check both consult the administrator role keys from the realm
 * configuration, so administrator roles cannot be deleted here. The local store as a whole reports
 * itself writable.
 */
package com.sysavio.neptune.rolemgmt.ejb;

import com.sysavio.cms.portal.util.paging.PageTarget;
import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.rolemgmt.service.internal.IInternalRoleManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * The role manager implementation for roles data located in the local
 * database.
 *
 */
@Local(IInternalRoleManager.class)
@Stateless()
public class LocalRoleManager implements IInternalRoleManager {

    /**
     * The JPA entity manager for the security realm database.
     */
    @PersistenceContext (unitName="NeptuneRealm")
    protected EntityManager entityManager;
    
    
    
    /**
     * The realm configuration service.
     */
    @EJB
    protected IRealmConfigurationService realmConfiguration;


    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#getRoles()
     */
    @Override
    @PageTarget(entityName="role", entityClass="Role")
    public List<Role> getRoles() {
        String attributeQuery = "SELECT role FROM Role role";
        Query query = entityManager.createQuery(attributeQuery);
        
        return query.getResultList();
    }
    
    
    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#getRole(com.sysavio.neptune.realm.persist.RoleKey)
     */
    @Override
    public Role getRole(RoleKey roleKey) {
        return find(roleKey.getId());
    }
    

    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#getRole(java.lang.String)
     */
    @Override
    public Role getRole(String name) {
        Query query = entityManager.createNamedQuery("Role.FindByName");
        query.setParameter("roleName", name);
        Role role = null;
        try {
            // getSingleResult throws NoResultException when no role has the name, which is caught
            // so the method returns null; a NonUniqueResultException for duplicate names is not
            // caught and propagates.
            role = (Role) query.getSingleResult();
        } catch (NoResultException nre) {
            // no role found with the provided name
        }
        return role;
    }
    

    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#createRole(com.sysavio.neptune.realm.persist.Role)
     */
    @Override
    public Role createRole(Role role) {
        entityManager.persist(role);
        return role;
    }
    

    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#updateRole(com.sysavio.neptune.realm.persist.Role)
     */
    @Override
    public Role updateRole(Role role) {
        // merge returns the managed copy and leaves the argument detached, so callers must use the
        // returned role, not the one they passed in.
        role = entityManager.merge(role);
        return role;
    }
    

    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#deleteRole(com.sysavio.neptune.realm.persist.RoleKey)
     */
    @Override
    public boolean deleteRole(RoleKey roleKey) {
        // An unknown key is not an error: nothing is removed and the method returns false.
        Role role = find(roleKey.getId());
        if (role != null) {
            // cannot delete a read-only (admin) role
            if (isReadOnly(role)) {
                String errorMessage = "The role '" + role.getName() + 
                    "' is read-only, cannot delete the role.";
                throw new RuntimeException(errorMessage);
            }
            // cannot delete a role that has already been assigned to users
            if (role.getUserCount() != 0) {
                String errorMessage = "Cannot delete role '" + role.getName() +
                    "' since there are still users associated with it.";
                throw new RuntimeException(errorMessage);
            }
            entityManager.remove(role);
        }
        return role != null; 
    }
    

    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#deleteRoles(com.sysavio.neptune.realm.persist.RoleKey[])
     */
    @Override
    public boolean deleteRoles(RoleKey... roleKeys) {
        boolean result = true;
        for (RoleKey roleKey : roleKeys) {
            // The &= operator does not short-circuit, so every key is still processed after a
            // false. For example, keys A (exists), B (missing) and C (exists) delete A and C and
            // return false. An exception from any deleteRole stops the loop.
            result &= deleteRole(roleKey);
        }
        return result;
    }


    /**
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#assignAllPermissions(com.sysavio.neptune.realm.persist.RoleKey)
     */
    @Override
    public Role assignAllPermissions(RoleKey roleKey) {
        // Looks the role up by primary key through getRole(RoleKey).
        Role role = getRole(roleKey);
        if (role == null) {
            String errorMessage = "Unknown role '" + roleKey.getId() + 
                "', cannot assign permissions.";
            throw new RuntimeException(errorMessage);
        }
        Query query = entityManager.createNamedQuery("Permission.FindAll");
        List permissions = query.getResultList();
        for (Object permission : permissions) {
            // The role comes from the entity manager's find, so the entity manager tracks these
            // additions without an explicit merge.
            role.getPermissions().add((Permission) permission);
        }
        return role;
    }

    @Override
    public boolean isReadOnly() {
        // The local database accepts changes, unlike the LDAP-backed user manager.
        return false;
    }
    

    @Override
    public boolean isReadOnly(Role role) {
        List administratorRoleKeys = realmConfiguration.getAdministratorRoleKeys();
        // A null role is never read-only; otherwise membership depends on RoleKey equality with
        // the configured administrator keys.
        return role != null && 
            administratorRoleKeys.contains(role.getRoleKey());
    }


    @Override
    public List<RoleKey> getAdministratorRoleKeys() {
        return realmConfiguration.getAdministratorRoleKeys();
    }


    @Override
    public List<Role> getAdministratorRoles() {
        List roles = new ArrayList();
        // A configured key with no matching role is skipped, so the result can be shorter than the
        // key list.
        for (RoleKey key : getAdministratorRoleKeys()) {
            Role role = getRole(key);
            if (role != null)
                roles.add(role);
        }
        return roles;
    }    


    /**
     * Finds a role in the database with the provided ID.
     *
     * @param id  the role ID
     * @return  the role found in the database, <tt>null</tt> if not found
     */
    private Role find(Long id) {
        // Returns null when no row has this ID.
        return (Role) entityManager.find(Role.class, id);
    }
    
}
