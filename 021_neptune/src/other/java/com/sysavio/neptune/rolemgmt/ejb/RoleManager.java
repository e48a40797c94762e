/*
 * Stateless local EJB that reads and changes Role entities in the NeptuneRealm persistence unit.
 * createRole and updateRole both pass through validate. It collects messages from a read-only
 * check against the administrator role keys, a name check and any IRoleValidityService providers,
 * then throws them together. Deletion refuses roles that still have users and refuses
 * administrator roles. Helper queries map permission and role names to ids.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * EJB for managing security roles
 */
@Local(IRoleManager.class)
@Stateless
@TransactionAttribute
public class RoleManager implements IRoleManager {
    /**
     * Injected by the container. Entities loaded here stay managed until the transaction ends, so
     * changes to them are written at commit.
     */
    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;

    @EJB
    protected IRealmConfigurationService realmConfiguration;

    /**
     * Created once per bean instance and used only by the paged getRoles overload.
     */
    private EntitySearchService<Role> searchService = new EntitySearchService<Role>(Role.class, Role.ID_FIELD_NAME);

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.neptune.rolemgmt.service.IRoleManager#getRoles()
     */
    @PageTarget(entityClass = "Role", entityName = "role")
    public List<Role> getRoles() {
        // Unpaged, so it loads every role at once.
        Query query = entityManager
                .createQuery("SELECT role FROM Role role");
        return query.getResultList();
    }

    public SearchResult<Role> getRoles(SearchMetadata searchMetadata) {
        return searchService.getSearchResult(entityManager, "role", null, null, searchMetadata);
    }

    /**
     * Primary-key lookup on the key's id. It returns null when no row matches.
     */
    public Role getRole(RoleKey roleKey) {
        return find(roleKey.getId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.neptune.rolemgmt.service.IRoleManager#getRole(java.lang
     * .String)
     */
    public Role getRole(String name) {
        // getSingleResult throws NoResultException when no role has the name. The catch below
        // turns that into a null return.
        Query query = entityManager.createNamedQuery("Role.FindByName");
        query.setParameter("roleName", name);
        Role role = null;
        try {
            role = (Role) query.getSingleResult();
        } catch (NoResultException nre) {
            // no role has this name, return null
        }
        return role;
    }

    /**
     * Validation runs before persist, so an invalid role is never made managed. validate also
     * swaps the role's permissions for loaded ones.
     */
    public Role createRole(Role role) throws ValidationException {
        validate(role);
        entityManager.persist(role);

        return role;
    }

    public Role updateRole(Role role) throws ValidationException {
        validate(role);
        // merge returns the managed copy, and callers should use it instead of the instance they
        // passed in.
        return (Role) entityManager.merge(role);
    }

    public boolean deleteRole(RoleKey roleKey) throws ValidationException {
        // A role with, for example, 3 users ends here with a ValidationException that holds one
        // message. A missing role skips this check.
        Role existingRole = getRole(roleKey);
        Integer userCount = existingRole != null ? existingRole.getUserCount() : null;
        if(userCount != null && userCount > 0){
            List<String> validationMessages = new ArrayList<String>();
            validationMessages.add("There are users associated with this role.");
            throw new ValidationException(validationMessages);
        }
        // Within the same persistence context this finds the same instance that getRole loaded
        // above.
        Role role = find(roleKey.getId());
        if (role != null) {
            // Administrator roles fail with an unchecked exception, not a ValidationException.
            if (isReadOnly(role)) {
                String errorMessage = "The role '" + role.getName()
                        + "' is read-only, cannot delete the role.";
                throw new RuntimeException(errorMessage);
            }
            // if there are any users with this role, do not delete the role since
            // deleting it will leave users in an inconsistent state
            if (role.getUserCount() != 0) {
                String errorMessage = "Cannot delete role '" + role.getName()
                        + "' since there are still users associated with it.";
                throw new RuntimeException(errorMessage);
            }
            entityManager.remove(role);
        }
        // False means no role had that id, and nothing was removed.
        return role != null;
    }

    /**
     * It stops at the first failing key. The wrapped RuntimeException is a system exception, so
     * the container rolls back the transaction, including earlier deletions.
     */
    public boolean deleteRoles(RoleKey... roleKeys) {
        boolean result = true;

        for (RoleKey roleKey : roleKeys) {
            try {
                // The &= keeps the result true only if every key matched a role. For keys 1 and 2
                // where 2 is missing, the result is false.
                result &= deleteRole(roleKey);
            }
            catch (ValidationException e) {
                throw new RuntimeException(e.getLocalizedMessage(), e);
            }
        }

        return result;
    }

    public Role assignAllPermissions(RoleKey roleKey) {
        // The role comes back managed, so the added permissions are stored at commit without a
        // merge.
        Role role = getRole(roleKey);
        Query query = entityManager.createNamedQuery("Permission.FindAll");
        List<?> permissions = query.getResultList();
        for(Object permission: permissions) {
            role.getPermissions().add((Permission)permission);
        }
        return role;
    }

    /**
     * @return false
     */
    @Deprecated
    public boolean isReadOnly() {
        // Always returns false.
        return false;
    }

    /**
     * Check if given role is read-only.
     * @return true if the role is one of the administrator roles
     */
    @Deprecated
    public boolean isReadOnly(Role role) {
        // no roles are read-only except the administrator roles.
        return role != null && getAdministratorRoleKeys().contains(role.getRoleKey());
    }

    /**
     * The key list comes from the realm configuration. isReadOnly, validate and
     * getAdministratorRoles all read it.
     */
    public List<RoleKey> getAdministratorRoleKeys() {
        return realmConfiguration.getAdministratorRoleKeys();
    }

    @Override
    public List<Role> getAdministratorRoles() {
        List<Role> roles = new ArrayList<Role>();
        for(RoleKey key: getAdministratorRoleKeys()) {
            // Keys that have no stored role are skipped, so the result can be shorter than the key
            // list.
            Role role = getRole(key);
            if (role != null)
                roles.add(role);
        }
        return roles;
    }


    /**
     * @param roleId
     * @return The Role with the specified role id, or null if matching Role cannot be found
     */
    private Role find(Long roleId) {
        // Returns null when no Role has this id.
        return entityManager.find(Role.class, roleId);
    }

    /**
     * Validate a role
     * 
     * @param role
     * @throws ValidationException
     *             validation failed
     */
    private void validate(Role role) throws ValidationException {
        // Every check adds to this list before anything is thrown, so one call reports all
        // problems at once.
        List<String> validationMessages = new ArrayList<String>();

        // check if read-only
        if (getAdministratorRoleKeys().contains(role.getRoleKey())) {
            // This makes administrator roles impossible to create or update through this bean.
            validationMessages.add("Role is read-only.");
        }

        // check fields
        if (isBlank(role.getName())) {
            validationMessages.add("Name is required.");
        }

        // check that this role doesn't already exist
        Role existingRole = getRole(role.getName());
        // A role may keep its own name. Renaming role A to the name of role B adds this message.
        if (existingRole != null && !existingRole.equals(role)) {
            validationMessages.add("Name already exists.");
        }

        // validate using any validation services that exist
        validateWithComponents(role, validationMessages);

        // if there were validation errors, throw an exception
        if (!validationMessages.isEmpty()) {
            // Thrown only after the component validators have also had their turn.
            throw new ValidationException(validationMessages);
        }
    }

    /**
     * Validate a role using validity service implementations loaded from service loader infrastructure.
     * 
     * @param role
     * @param validationMessages
     * @throws ValidationException
     */
    private void validateWithComponents(Role role, List<String> validationMessages)
            throws ValidationException {

        // add complete set of permissions to role.
        Query query = entityManager.createQuery("SELECT permission FROM Permission permission");
        // Every permission is loaded and indexed by id so that the role's possibly detached
        // permissions can be matched.
        List<Permission> permissions = query.getResultList();
        Map<Long, Permission> permissionIdMap = new HashMap<Long, Permission>();
        for (Permission perm : permissions) {
            permissionIdMap.put(perm.getId(), perm);
        }
        Set<Permission> completePermissions = new HashSet<Permission>();
        for (Permission permission : role.getPermissions()) {
            // Each permission is replaced by the loaded entity with the same id, and unknown ids
            // are dropped. If the role holds ids 1 and 99 but only 1 is stored, the set keeps only
            // the loaded permission 1.
            Permission completePermission = permissionIdMap.get(permission.getId());
            if (completePermission != null) {
                completePermissions.add(completePermission);
            }
        }
        // This changes the caller's role even when validation later fails. persist or merge then
        // stores the rebuilt set.
        role.setPermissions(completePermissions);

        // services to valid role.
        ServiceLoader<IRoleValidityService> loader = ServiceLoader.load(IRoleValidityService.class);
        IRoleValidityService service;
        for (Iterator<IRoleValidityService> it = loader.iterator(); it.hasNext();) {
            service = it.next();
            try {
                // Only RoleValidationException is turned into a message. Any other exception from
                // a provider propagates and ends validation.
                service.validate(role);
            } catch (RoleValidationException e) {
                // the service found validation exceptions, add the validation message
                validationMessages.add(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Check if a string is blank
     * 
     * @param s
     * @return true if string is blank
     */
    private boolean isBlank(String s) {
        // Strings of only whitespace count as blank.
        return ((s == null) || (s.trim().isEmpty()));
    }

    @Override
    public List<Long> getPermissionByName(Set<String> name) {
        Query query = entityManager.createNamedQuery("Permission.FindByName");
        // The whole set is bound as one collection parameter, and the query's results are returned
        // as ids.
        query.setParameter("fullpermission", name);
        List<Long> permissionList = query.getResultList();
        return permissionList;
    }

    @Override
    public Map<String, Long> getRoleNameIdMap(Set<String> roleNames) {
        Query query = entityManager.createNamedQuery("Role.FindAllIdsByNames");
        query.setParameter("roleNames", roleNames);
        List<Object[]> roleIdList = query.getResultList();
        Map<String, Long> roleIdName = new HashMap<String, Long>();
        for (Object[] objects : roleIdList) {
            // Each row holds the name at index 0 and the id at index 1. A repeated name keeps the
            // id from the last row.
            roleIdName.put((String)objects[0], (Long)objects[1]);
        }
        return roleIdName;
    }
}
