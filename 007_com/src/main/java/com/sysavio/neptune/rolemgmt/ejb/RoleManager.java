/*
 * Manages Role entities through JPA: lookups by id and name, create, update and delete guarded by
 * validation, and bulk assignment of every stored permission to a role. The administrator role
 * names from the realm configuration are resolved to roles on each call and mark those roles
 * read-only, so validate and deleteRole refuse to change them. Before create or update, validate
 * replaces the role's permissions with the stored Permission instances matching their ids. It then
 * runs every IRoleValidityService found by ServiceLoader and collects all failures into one
 * ValidationException.
 */
package com.sysavio.neptune.rolemgmt.ejb;

import com.sysavio.cms.portal.util.paging.PageTarget;
import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.search.EntitySearchService;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.rolemgmt.service.IRoleValidityService;
import com.sysavio.neptune.rolemgmt.service.RoleValidationException;
import com.sysavio.neptune.validation.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

@Local(IRoleManager.class)
@Stateless
@TransactionAttribute
public class RoleManager implements IRoleManager {

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;
    
    @EJB
    protected IRealmConfigurationService realmConfiguration;
    
    private EntitySearchService<Role> searchService;

    public RoleManager() {
        // Paged searches delegate to this helper, built with the Role entity class and its id
        // field name.
        searchService = new EntitySearchService<Role>(Role.class, Role.ID_FIELD_NAME);
    }
    
    @PageTarget(entityClass = "Role", entityName = "role")
    public List<Role> getRoles() {
        Query query = entityManager.createQuery("SELECT role FROM Role role");
        return query.getResultList();
    }

    /**
     * Get all roles that are not hidden.
     */
    public SearchResult<Role> getRoles(SearchMetadata searchMetadata) {
        // Only roles whose hidden column is '0' are returned; the clause is passed as-is to the
        // search helper.
        String whereClause = "WHERE (hidden='0')";
        return searchService.getSearchResult(entityManager, "role", whereClause, null, searchMetadata);
    }

    public Role getRole(RoleKey roleKey) {
        return find(roleKey.getId());
    }
    
    public Role getRole(String name){
        Query query = entityManager.createNamedQuery("Role.FindByName");
        query.setParameter("roleName", name);
        Role role = null;
        try {
            // An absent name gives null instead of an exception.
            role = (Role)query.getSingleResult();
        } catch (NoResultException e) {
            // do nothing
        }
        return role;
    }
    
    /**
     * validate may change the role's permission set before it is persisted.
     */
    public Role createRole(Role role) throws ValidationException{
        validate(role);
        entityManager.persist(role);
        return role;
    }

    public Role updateRole(Role role) throws ValidationException {
        validate(role);
        return entityManager.merge(role);
    }
    
    /**
     * A role with users is rejected with a ValidationException before the read-only check. A
     * read-only role, or one whose count is nonzero on the second lookup, raises a
     * RuntimeException. Returns false when no role has the id and true after remove.
     */
    public boolean deleteRole(RoleKey roleKey) throws ValidationException {
        Role existingRole = getRole(roleKey);
        Integer userCount = existingRole != null ? existingRole.getUserCount() : null;
        if (userCount != null && userCount > 0) {
            List<String> validationMessages = new ArrayList<String>();
            validationMessages.add("There are users associated with this role.");
            throw new ValidationException(validationMessages);
        }
        Role role = find(roleKey.getId());
        if (role != null) {
            if (isReadOnly(role)) {
                String errorMessage = "The role '" + role.getName() + "' is read-only, cannot delete the role.";
                throw new RuntimeException(errorMessage);
            }
            if (role.getUserCount().intValue() != 0){
                String errorMessage = "Cannot delete role '"+role.getName()+"' since there are still users associated with it.";
                throw new RuntimeException(errorMessage);
            }
            entityManager.remove(role);
        }
        return role != null;
    }
    
    public boolean deleteRoles(RoleKey... roleKeys) {
        boolean result = true;
        for (RoleKey roleKey : roleKeys) {
            try{
                // The &= keeps deleting the remaining keys after a missing one, so the result is
                // false if any key had no role. A ValidationException stops the loop and is
                // rethrown unchecked, and an empty argument list returns true.
                result &= deleteRole(roleKey);
            }catch( ValidationException e){
                throw new RuntimeException(e.getLocalizedMessage(),e);
            }
        }
        return result;
    }
    
    public Role assignAllPermissions(RoleKey roleKey) {
        Role role = getRole(roleKey);
        if (role == null) {
            throw new IllegalArgumentException("Cannot get Role by id:" + roleKey.getId());
        }
        assignAllPermissions(role);
        return role;
    }

    @Override
    public void assignAllPermissions(String roleName) {
        Role role = getRole(roleName);
        if (role == null) {
            throw new IllegalArgumentException("Cannot get Role by name:" + roleName);
        }
        assignAllPermissions(role);
    }

    /**
     * Adds each stored permission to the role's collection. Because the role came from the entity
     * manager, the additions reach the database when the persistence context is flushed, with no
     * explicit merge.
     */
    private void assignAllPermissions(Role role) {
        Query query = entityManager.createNamedQuery("Permission.FindAll");
        List<?> permissions = query.getResultList();
        if (permissions == null) {
            throw new IllegalStateException("Cannot find any permission in current system.");
        }
        for (Object permission : permissions) {
            role.getPermissions().add((Permission) permission);
        }
    }

    @Deprecated
    public boolean isReadOnly() {
        return false;
    }

    @Deprecated
    public boolean isReadOnly(Role role) {
        // Read-only means the role's key is among the keys of the configured administrator roles,
        // which are looked up again on every call.
        return role != null && getAdministratorRoleKeys().contains(role.getRoleKey());
    }

    /**
     * Configured names with no matching role are skipped, so the list may be shorter than the
     * configured names, or empty.
     */
    public List<RoleKey> getAdministratorRoleKeys() {
        List<RoleKey> roleKeys = new ArrayList<RoleKey>();
        List<String> roleNames = realmConfiguration.getAdministratorRoleNames();
        for (String roleName : roleNames) {
            Role role = getRole(roleName);
            if (role != null) {
                roleKeys.add(new RoleKey(role.getId()));
            }
        }
        return roleKeys;
    }
    
    public List<Role> getAdministratorRoles() {
        List<Role> roles = new ArrayList<Role>();
        List<String> roleNames = realmConfiguration.getAdministratorRoleNames();
        for (String roleName : roleNames) {
            Role role = getRole(roleName);
            if (role != null) {
                roles.add(role);
            }
        }
        return roles;
    }
    
    private Role find(Long roleId) {
        return (Role)entityManager.find(Role.class, roleId);
    }

    private void validate(Role role) throws ValidationException {
        List<String> validationMessages = new ArrayList<String>();
        // Administrator roles fail validation, so they can be neither created nor updated.
        if (getAdministratorRoleKeys().contains(role.getRoleKey())) {
            validationMessages.add("Role is read-only.");
        }
        if (StringUtils.isBlank(role.getName())) {
            validationMessages.add("Name is required.");
        }
        // A different role already holding the name is a conflict, while matching the role itself
        // lets an update keep its name. Checks continue after a failure so every message is
        // reported together.
        Role existingRole = getRole(role.getName());
        if (existingRole != null && !existingRole.equals(role)) {
            validationMessages.add("Name already exists.");
        }
        validateWithComponents(role, validationMessages);
        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages);
        }
    }
    
    private void validateWithComponents(Role role, List<String> validationMessages) throws ValidationException {
        Query query = entityManager.createQuery("SELECT permission FROM Permission permission");
        List<Permission> permissions = query.getResultList();
        Map<Long, Permission> permissionIdMap = new HashMap<Long, Permission>();
        for (Permission perm : permissions) {
            permissionIdMap.put(perm.getId(), perm);
        }
        
        Set<Permission> completePermissions = new HashSet<Permission>();
        // Swaps each submitted permission for the stored instance with the same id and drops
        // unknown ids: submitted ids {1, 99} with only 1 stored leave just permission 1. The role
        // is changed even if validation then fails.
        for (Permission permission : role.getPermissions()) {
            Permission completePermission = permissionIdMap.get(permission.getId());            
            if (completePermission != null) {
                completePermissions.add(completePermission);
            }
        }

        role.setPermissions(completePermissions);

        // Every IRoleValidityService implementation visible to ServiceLoader sees the role with
        // its rebuilt permissions; each rejection adds its message instead of stopping the loop.
        ServiceLoader<IRoleValidityService> loader = ServiceLoader.load(IRoleValidityService.class);
        for (IRoleValidityService service : loader) {
            try {
                service.validate(role);
            } catch (RoleValidationException e) {
                validationMessages.add(e.getLocalizedMessage());
            }
        }
    }

    public List<Long> getPermissionByName(Set<String> name) {
        // Null or empty input returns an empty list without querying.
        if (null == name || name.isEmpty())
            return Collections.emptyList();
        Query query = entityManager.createNamedQuery("Permission.FindByName");
        query.setParameter("fullpermission", name);
        return query.getResultList();
    }

    public Map<String, Long> getRoleNameIdMap(Set<String> roleNames) {
        Query query = entityManager.createNamedQuery("Role.FindAllIdsByNames");
        query.setParameter("roleNames", roleNames);
        List<Object[]> roleIdList = query.getResultList();
        Map<String, Long> roleIdName = new HashMap<String, Long>();
        for (Object[] objects : roleIdList) {
            // Each row holds a name, then an id; a name repeated in the results keeps the last id.
            roleIdName.put((String)objects[0], (Long)objects[1]);
        }
        return roleIdName;
    }
}
