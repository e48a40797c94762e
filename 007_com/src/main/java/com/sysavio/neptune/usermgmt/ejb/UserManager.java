/*
 * Stores, finds and deletes user entities through a JPA entity manager, and runs the checks and
 * notifications around each write. Every read passes its result through the synchronizer's
 * trySynchronize before returning it. Internal writes run in this order: seat-license check,
 * validation, password hashing, persist or merge, then IUserActionCallback notification; an
 * exception from one of these callbacks reaches the caller. The external variants skip hashing,
 * stamp a sync date, and log and skip callback failures. The synchronizer and validator are built
 * with this instance, and the package-private helpers near the end are open to them within the
 * package.
 */
package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.cms.portal.util.paging.PageTarget;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.realm.search.EntitySearchService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.service.IUserActionCallback;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.neptune.validation.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

/**
 * Class used for managing the persistent state of users, performing CRUD operations on them.
 */
@Local(IUserManager.class)
@Stateless
@TransactionAttribute
public class UserManager implements IUserManager {
    private static final Logger logger = Logger.getLogger(UserManager.class);

    /**
     * Escape character for the LIKE clauses in getUsers(String, SearchMetadata); formatCriteria
     * puts it before '_', '%' and itself, so these match literally rather than as wildcards.
     */
    private static final Character ESCAPE_CHARACTER = new Character('!');

    /*
     * The following static fields should remain private, to prevent external classes from using hard-coded error
     * codes.
     */
    /**
     * The error code used in the UserActionException resulting from an attempt to change the active status for
     * an admin user.
     */
    private static final String ADMIN_USER_ACTIVE_STATUS_ERROR_CODE = "UserAction-ADMIN_ACTIVE_STATUS_CHANGE";

    /**
     * Error code for an attempt to delete the administrator user; the exception carries the user
     * id and user name as parameters.
     */
    private static final String ADMIN_USER_DELETE_ERROR_CODE = "UserAction-ADMIN_USER_DELETE";
    /**
     * The error code used in the UserActionException resulting from an attempt to change the active status for
     * an external user.
     */
    private static final String EXTERNAL_USER_ACTIVE_STATUS_ERROR_CODE = "UserAction-EXTERNAL_USER_ACTIVE_STATUS_CHANGE";
    /**
     * The error code used in the UserActionException resulting from an action on a user that does not exist.
     */
    private static final String INVALID_KEY_ERROR_CODE = "UserAction-INVALID_USERKEY";

    /**
     * Error code thrown by enforceSeatLicenseConstraint; the exception carries the licensed limit
     * and the current user count as parameters, in that order.
     */
    private static final String SEAT_LICENSE_ERROR_CODE = "UserAction-SEAT_LICENSE";
    /**
     * The error code used in the UserActionException if the user configuration mode is not defined.
     */
    private static final String UNDEFINED_CONFIG_MODE_ERROR_CODE = "UserAction-UNDEFINED_MODE";

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;

    @EJB
    private IRealmConfigurationService realmConfiguration;

    @EJB
    private ILicenseManager licenseManager;

    @EJB
    private IAuthorizationService authorizationService;

    /**
     * Builds the paged list and count queries for User, with User.ID_FIELD_NAME passed as the id
     * field.
     */
    private final EntitySearchService<User> searchService = new EntitySearchService<User>(User.class,
                    User.ID_FIELD_NAME);

    /**
     * Receives this manager; each read and internal write sends its users through it before
     * returning or storing them.
     */
    private final UserSynchronizer synchronizer = new UserSynchronizer(this);

    private final UserValidator validator = new UserValidator(this);

    @Override
    @PageTarget(entityClass = "User", entityName = "user")
    public List<User> getUsers() {
        // Has no hidden filter, unlike getUsers(SearchMetadata), so hidden users are returned as
        // well.
        Query query = entityManager.createQuery("SELECT user FROM User user");
        List<User> users = query.getResultList();
        return synchronizer.trySynchronize(users);
    }

    @Override
    public List<User> getUsersWithPermission(String moduleName, String permissionName) {
        // Joins each user to its roles and their permissions; DISTINCT keeps a user with two roles
        // that grant the same permission from appearing twice.
        Query query = entityManager
                        .createQuery("SELECT DISTINCT user FROM User user, IN(user.roles) role, IN(role.permissions) permission where permission.name = :permissionName and permission.module.name = :moduleName");
        query.setParameter("moduleName", moduleName);
        query.setParameter("permissionName", permissionName);
        List<User> users = query.getResultList();
        return synchronizer.trySynchronize(users);
    }

    @Override
    public SearchResult<User> getUsers(SearchMetadata searchMetadata) {
        // The page comes from a criteria query with hidden = false, while the count below uses an
        // equivalent hidden='0' clause with no paging, so count is the total of visible users, not
        // the page size.
        List<User> users = getUsersViaCriteria(searchMetadata);
        users = synchronizer.trySynchronize(users);
        String whereClause = "WHERE (hidden='0')";
        int count = searchService.getEntityCount(entityManager, "user", whereClause, null);
        return new SearchResult<User>(users, count);
    }

    @Override
    public SearchResult<User> getUsers(String userCriteria, SearchMetadata searchMetadata) {
        // Null or blank criteria return an empty result with count 0 without running a query.
        if ((userCriteria == null) || (userCriteria.trim().length() == 0)) {
            return new SearchResult<User>(new ArrayList<User>(), 0);
        }

        String alias = "user";

        // Builds "WHERE (LOWER(user.userName) LIKE ... OR firstName ... OR lastName ...)"; one
        // searchString parameter serves all three, so a term matches if any of the three fields
        // contains it.
        StringBuilder queryBuf = new StringBuilder();
        queryBuf.append("WHERE ");
        queryBuf.append("(");
        queryBuf.append("LOWER(").append(alias).append(".").append("userName").append(")");
        queryBuf.append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(" OR ");
        queryBuf.append("LOWER(").append(alias).append(".").append("firstName").append(")");
        queryBuf.append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(" OR ");
        queryBuf.append("LOWER(").append(alias).append(".").append("lastName").append(")");
        queryBuf.append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(")");

        // formatCriteria lowercases the term, which matches the LOWER() applied to each field.
        String searchString = formatCriteria(userCriteria);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("searchString", searchString);
        parameters.put("escapeCharacter", ESCAPE_CHARACTER);

        return getSearchResult(alias, queryBuf.toString(), parameters, searchMetadata);
    }

    @Override
    public User getUser(UserKey userKey) {
        User user = find(userKey.getId());
        return synchronizer.trySynchronize(user);
    }

    @Override
    public User getUser(String userName) {
        User user = findByUserName(userName);
        return synchronizer.trySynchronize(user);
    }

    @Override
    public User getUserByExternalKey(String externalKey) {
        // Rejects null here, while findByExternalKey itself would return null for it.
        if (externalKey == null) {
            throw new IllegalArgumentException("externalKey cannot be null.");
        }
        User user = findByExternalKey(externalKey);
        return synchronizer.trySynchronize(user);
    }

    @Override
    public List<User> getUserByEmail(String email) {
        // Returns a list because the named query can match more than one user with the same email.
        Query query = entityManager.createNamedQuery("User.FindByEmail");
        query.setParameter("email", email);
        List<User> users = query.getResultList();
        return synchronizer.trySynchronize(users);
    }

    @Override
    public User createUser(User user) throws ValidationException {
        // A new user must not have an id yet; the entity manager assigns it on persist.
        if (user.getUserKey().isAssigned()) {
            throw new IllegalArgumentException("Cannot create user with assigned id.");
        }

        // The license check runs first, so a full seat count stops creation before any validation
        // or synchronization work.
        enforceSeatLicenseConstraint();
        user.setSyncDate(null);
        synchronizer.trySynchronize(user);
        // Validation sees the submitted plain password, because encryptPassword replaces it only
        // afterwards.
        validator.validateUser(user);
        encryptPassword(user);

        entityManager.persist(user);

        // Callbacks run after persist, inside the same call; an exception from onCreate propagates
        // to the caller, unlike in createExternalUser.
        for (IUserActionCallback callback : getUserActionCallbacks()) {
            callback.onCreate(user);
        }

        return user;
    }

    @Override
    public User createExternalUser(User user) throws ValidationException {
        if (user.getUserKey().isAssigned()) {
            throw new IllegalArgumentException("Cannot create user with assigned id.");
        }

        enforceSeatLicenseConstraint();

        // External users get no synchronization call and no password hashing; the sync date is
        // stamped with the current time instead of being cleared.
        validator.validateExternalUser(user);
        user.setSyncDate(new Date());

        entityManager.persist(user);

        for (IUserActionCallback callback : getUserActionCallbacks()) {
            try {
                callback.onCreate(user);
            } catch (Exception e) {
                logger.warn("fail to notify onCreate event[" + callback.getClass().getName() + "]", e);
            }
        }

        return user;
    }

    /**
     * A missing or blank seatLicense property means no limit. If reading or parsing it fails, for
     * example with "ten", the limit becomes 0, which blocks every creation because any user count
     * is at least 0.
     */
    private void enforceSeatLicenseConstraint() {
        Integer seatLicense = null;
        try {
            String value = licenseManager.getProperty("seatLicense");
            if (value != null && !value.trim().isEmpty()) {
                seatLicense = Integer.parseInt(value.trim());
            }
        } catch (Exception e) {
            String msg = "Failure getting the seat license limitation, error: ";
            logger.warn(msg + e.getLocalizedMessage(), e);
            seatLicense = 0;
        }

        if (seatLicense != null) {
            // The count passes no where clause, so hidden users also occupy seats. With limit 10
            // and 10 users, 10 >= 10 throws with parameters "10" and "10"; with 9 users creation
            // goes ahead.
            int userCount = searchService.getEntityCount(entityManager, "user", null, null);
            if (userCount >= seatLicense.intValue()) {
                String message = "The licensed number of users(" + seatLicense
                                + ") has been reached, cannot create new user.";
                UserActionException e = new UserActionException(SEAT_LICENSE_ERROR_CODE, message);
                e.getParameters().add(Integer.toString(seatLicense.intValue()));
                e.getParameters().add(Integer.toString(userCount));
                throw e;
            }
        }
    }

    @Override
    public User updateUser(User user) throws ValidationException {
        // Keeps the stored password and validates roles.
        return updateUser(user, false, true);
    }

    @Override
    public User updateUserWithPassword(User user) throws ValidationException {
        // Takes the caller's password, validates and hashes it.
        return updateUser(user, true, true);
    }

    @Override
    public User updateUserWithoutRoleValidation(User user, boolean persistPassword) throws ValidationException {
        // Keeps the stored roles, whatever roles the given user carries.
        return updateUser(user, persistPassword, false);
    }

    /**
     * Without role validation the stored roles are kept, whatever roles the given user has.
     */
    private User updateUser(User user, boolean persistPassword, boolean validateRoles) throws ValidationException {
        // Update needs an assigned id; a user without one must go through createUser instead.
        if (!user.getUserKey().isAssigned()) {
            throw new IllegalArgumentException("Cannot update user without assigned Id.");
        }

        // Loaded by id so that stored roles, password and password date can be carried over and
        // compared during validation.
        User persistedUser = getPersistedUser(user);
        if (persistedUser == null) {
            String msg = "No user exists for key" + user.getUserKey();
            UserActionException e = new UserActionException(INVALID_KEY_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(user.getId()));

            throw e;
        }

        if (!validateRoles) {
            // Copies the stored roles into a new set on the incoming user, so this path can never
            // change role membership.
            user.setRoles(new HashSet<Role>(persistedUser.getRoles()));
        }

        // Chooses one of four validator calls from the two flags; only the persistPassword
        // branches hash the incoming password, after it has been validated.
        if (persistPassword) {
            if (validateRoles) {
                validator.validateUser(user, persistedUser);
            } else {
                validator.validateUserWithoutRoles(user, persistedUser, true);
            }
            encryptPassword(user);
        } else {
            // Copies the stored hash and its modified date over whatever the caller sent, so merge
            // doesn't overwrite them with a blank or unhashed value.
            user.setPassword(persistedUser.getPassword());
            user.setPasswordModifiedDate(persistedUser.getPasswordModifiedDate());
            if (validateRoles) {
                validator.validateUserWithoutPassword(user, persistedUser);
            } else {
                validator.validateUserWithoutRoles(user, persistedUser, false);
            }
        }

        // The sync date is cleared before trySynchronize, and its return value replaces the user
        // that is merged.
        user.setSyncDate(null);
        user = synchronizer.trySynchronize(user);

        // merge returns the managed instance, and the callbacks and the caller receive that
        // instance, not the argument.
        User updatedUser = entityManager.merge(user);

        for (IUserActionCallback callback : getUserActionCallbacks()) {
            callback.onUpdate(updatedUser);
        }

        return updatedUser;
    }

    @Override
    public User updateExternalUser(User user) throws ValidationException {
        if (!user.getUserKey().isAssigned()) {
            throw new IllegalArgumentException("Cannot update user without assigned Id.");
        }

        User persistedUser = getPersistedUser(user);
        if (persistedUser == null) {
            String msg = "No user exists for key" + user.getUserKey();
            UserActionException e = new UserActionException(INVALID_KEY_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(user.getId()));

            throw e;
        }

        // Only validateExternalUser runs here; roles and password are taken from the incoming user
        // as given.
        validator.validateExternalUser(user);
        user.setSyncDate(new Date());

        User updatedUser = entityManager.merge(user);

        for (IUserActionCallback callback : getUserActionCallbacks()) {
            try {
                callback.onUpdate(updatedUser);
            } catch (Exception e) {
                logger.warn("fail to notify onUpdate event[" + callback.getClass().getName() + "]", e);
            }
        }

        return updatedUser;
    }

    @Override
    public boolean deleteUser(UserKey userKey) {
        // An unknown key returns false instead of throwing, which deleteUsers relies on to keep
        // going.
        User user = find(userKey.getId());
        if (user == null) {
            return false;
        }

        // check for admin user
        String adminUserName = getAdministratorUserName();
        // The administrator is recognised by user name only; if no administrator name is
        // configured the check is skipped.
        if (adminUserName != null && adminUserName.equals(user.getUserName())) {
            String msg = "The user '" + user.getUserName() + "' is the system administrator user, and cannot be deleted.";
            UserActionException e = new UserActionException(ADMIN_USER_DELETE_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(user.getId()));
            e.getParameters().add(String.valueOf(user.getUserName()));
            throw e;
        }

        // Every onBeforeDelete runs before remove and every onDelete after it. Each loop gets a
        // new ServiceLoader, so the two loops use separately created callback instances that share
        // no state.
        for (IUserActionCallback callback : getUserActionCallbacks()) {
            callback.onBeforeDelete(user);
        }

        entityManager.remove(user);

        for (IUserActionCallback callback : getUserActionCallbacks()) {
            callback.onDelete(user);
        }

        return true;
    }

    @Override
    public boolean deleteExternalUser(UserKey userKey) {
        User user = find(userKey.getId());
        if (user == null) {
            return false;
        }

        // check for admin user
        String adminUserName = getAdministratorUserName();
        if (adminUserName != null && adminUserName.equals(user.getUserName())) {
            String msg = "The user '" + user.getUserName() + "' is the system administrator user, and cannot be deleted.";
            UserActionException e = new UserActionException(ADMIN_USER_DELETE_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(user.getId()));
            e.getParameters().add(String.valueOf(user.getUserName()));
            throw e;
        }

        // Failures in external-user callbacks are logged and skipped, so removal and the other
        // callbacks still happen.
        for (IUserActionCallback callback : getUserActionCallbacks()) {
            try {
                callback.onBeforeDelete(user);
            } catch (Exception e) {
                logger.warn("fail to notify onBeforeDelete event[" + callback.getClass().getName() + "]", e);
            }
        }

        entityManager.remove(user);

        for (IUserActionCallback callback : getUserActionCallbacks()) {
            try {
                callback.onDelete(user);
            } catch (Exception e) {
                logger.warn("fail to notify onDelete event[" + callback.getClass().getName() + "]", e);
            }
        }

        return true;
    }

    @Override
    public boolean deleteUsers(UserKey... userKeys) {
        // Deletes every key and ANDs the results; keys {1 existing, 2 unknown} delete user 1 and
        // return false. An administrator key throws and ends the loop at that point.
        boolean result = true;
        for (UserKey userKey : userKeys) {
            result &= deleteUser(userKey);
        }
        return result;
    }

    @Override
    public User setActiveStatus(UserKey userKey, boolean active) {
        // Uses getUser, so the user is synchronized first; a missing user throws instead of
        // returning null.
        User user = getUser(userKey);
        if (user == null) {
            String msg = "No user exists for key" + userKey;
            UserActionException e = new UserActionException(INVALID_KEY_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(userKey.getId()));

            throw e;
        }

        // External users are rejected before the administrator check, so an external administrator
        // gets the external-user error code.
        if (user.getExternalKey() != null) {
            UserActionException e = new UserActionException(EXTERNAL_USER_ACTIVE_STATUS_ERROR_CODE,
                            "The active status cannot be changed for an external user.");
            e.getParameters().add(String.valueOf(userKey.getId()));
            e.getParameters().add(String.valueOf(user.getUserName()));
            e.getParameters().add(String.valueOf(user.getExternalKey()));
            throw e;
        }

        String adminUserName = getAdministratorUserName();
        if (adminUserName != null && adminUserName.equals(user.getUserName())) {
            UserActionException e = new UserActionException(ADMIN_USER_ACTIVE_STATUS_ERROR_CODE,
                            "The active status cannot be changed for the system administrator user.");
            e.getParameters().add(String.valueOf(userKey.getId()));
            e.getParameters().add(String.valueOf(user.getUserName()));
            throw e;
        }

        // No merge is called here, so the new status is stored only if the returned instance is
        // managed by the entity manager.
        user.setActive(active);
        return user;
    }

    @Deprecated
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Deprecated
    @Override
    public boolean isReadOnly(User user) {
        return false;
    }

    @Override
    public String getAdministratorUserName() {
        // The administrator name comes from the realm configuration; null disables the
        // administrator checks in the delete and status methods.
        return realmConfiguration.getAdministratorUserName();
    }

    @Override
    public User getAdministratorUser() {
        String userName = getAdministratorUserName();
        // A missing administrator name gives null without a lookup.
        return (userName != null) ? getUser(userName) : null;
    }

    @Override
    public UserConfigurationMode getUserConfigurationMode() {
        // The mode comes from UserConfigurationFactory; a null mode is an error, not a default.
        UserConfigurationFactory factory = UserConfigurationFactory.getFactory();
        UserConfigurationMode mode = factory.getUserConfigurationMode();
        if (mode == null) {
            String msg = "No user configuration mode defined by UserConfigurationFactory implementation: "
                            + factory.getClass().getName();
            throw new UserActionException(UNDEFINED_CONFIG_MODE_ERROR_CODE, msg);
        }

        return mode;
    }

    @Override
    public User synchronizeUser(UserKey userKey) {
        // Unlike the readers, this calls synchronize rather than trySynchronize and throws for an
        // unknown key.
        User user = find(userKey.getId());
        if (user == null) {
            UserActionException e = new UserActionException(INVALID_KEY_ERROR_CODE, "No user exists for key" + userKey);
            e.getParameters().add(String.valueOf(userKey.getId()));
            throw e;
        }
        return synchronizer.synchronize(user);
    }

    /**
     * Package-private lookup by external key: null input or no match gives null, and
     * NoResultException is turned into null.
     */
    User findByExternalKey(String externalKey) {
        if (externalKey == null) {
            return null;
        }
        User match = null;
        Query query = entityManager.createNamedQuery("User.FindByExternalKey");
        query.setParameter("externalKey", externalKey);
        try {
            match = (User) query.getSingleResult();
        } catch (NoResultException nre) {
            match = null;
        }
        return match;
    }

    /**
     * Swaps the user's roles for the ones loaded by id. Ids not found are dropped silently: roles
     * {3, 7} with only 3 stored become {3}. Null or empty roles are left as they are.
     */
    void updateUserRoles(User user) {
        Set<Role> roles = user.getRoles();
        if ((roles == null) || roles.isEmpty()) {
            return;
        }
        Set<Long> roleIds = new HashSet<Long>();
        for (Role role : roles) {
            roleIds.add(role.getId());
        }
        String queryString = "SELECT role FROM Role role WHERE role.id IN (:roleIds)";
        Query query = entityManager.createQuery(queryString);
        query.setParameter("roleIds", roleIds);
        List<Role> managedRoles = query.getResultList();
        user.setRoles(new HashSet<Role>(managedRoles));
    }

    String getCurrentUser() {
        // The user name comes from the authorization service.
        return authorizationService.getUserName();
    }

    /**
     * Trims, lowercases, escapes and wraps in '%' wildcards: " Jo_n% " becomes "jo_n%", then
     * "jo!_n!%", then "%jo!_n!%%"; "a!b" becomes "%a!!b%".
     */
    private String formatCriteria(String criteria) {
        String searchString = criteria.trim().toLowerCase();
        String pattern = "[" + ESCAPE_CHARACTER + "_%]";
        String replacement = ESCAPE_CHARACTER + "$0";
        searchString = searchString.replaceAll(pattern, replacement);
        searchString = "%" + searchString + "%";
        return searchString;
    }

    private SearchResult<User> getSearchResult(String alias, String whereClause, Map<String, Object> parameters,
                    SearchMetadata metadata) {
        // The list is one page as set by metadata, while the count reuses the same where clause
        // and parameters without paging, giving the total number of matches.
        List<User> users = searchService.getEntityList(entityManager, alias, whereClause, parameters, metadata);
        users = synchronizer.trySynchronize(users);
        int count = searchService.getEntityCount(entityManager, alias, whereClause, parameters);
        return new SearchResult<User>(users, count);
    }

    private User find(Long userId) {
        // JPA find returns null when no row has this id.
        return entityManager.find(User.class, userId);
    }

    private User findByUserName(String userName) {
        // A missing user name gives null through the caught NoResultException.
        User match = null;
        Query query = entityManager.createNamedQuery("User.FindByUserName");
        query.setParameter("userName", userName);
        try {
            match = (User) query.getSingleResult();
        } catch (NoResultException nre) {
            match = null;
        }
        return match;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    private User getPersistedUser(User user) {
        return find(user.getId());
    }

    private void encryptPassword(User user) {
        // A null password is left null, but the modified date is set to now in either case.
        if (user.getPassword() != null) {
            // Replaces the password with DigestUtil.Digest of it under the "SHA" algorithm name.
            String encryptedPassword = DigestUtil.Digest(user.getPassword(), "SHA");
            user.setPassword(encryptedPassword);
        }
        user.setPasswordModifiedDate(new Date());
    }

    private ServiceLoader<IUserActionCallback> getUserActionCallbacks() {
        // Builds a new ServiceLoader on each call, so callbacks are found and created again for
        // every notification loop.
        return ServiceLoader.load(IUserActionCallback.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Map<User, Set<String>> getUsersAndRoleSets(String userName) {
        Map<User, Set<String>> usersNRoles = new HashMap<User, Set<String>>();
        List<User> dbUsers = null;

        // A null or blank name collects every user, hidden ones included; otherwise it collects
        // just the named user, or none if the name is unknown.
        if ((userName == null) || (userName.trim().length() == 0)) {
            dbUsers = getUsers();
        } else {
            dbUsers = new ArrayList<User>();
            User user = getUser(userName);
            if (user != null) {
                dbUsers.add(user);
            }
        }

        for (User dbUser : dbUsers) {

            // collects all the modulename_permissionname entries of the user,
            // independent of the role they belong to
            Set<String> module_permissions = new HashSet<String>();

            Set<Role> dbRoles = dbUser.getRoles();
            Iterator<Role> dbRolesItr = dbRoles.iterator();

            Set<Permission> dbPermissions = new HashSet<Permission>();

            while (dbRolesItr.hasNext()) {
                Role dbRole = dbRolesItr.next();
                dbPermissions.addAll(dbRole.getPermissions());
                dbPermissions.addAll(dbRole.getInheritedPermissions());
            }

            Iterator<Permission> dbPermItr = dbPermissions.iterator();

            while (dbPermItr.hasNext()) {
                Permission dbPermission = dbPermItr.next();

                Module dbModule = dbPermission.getModule();

                module_permissions.add(dbModule.getName() + "_" + dbPermission.getName());
            }

            usersNRoles.put(dbUser, module_permissions);
        }

        return usersNRoles;
    }

    @Override
    public List<User> getExternalUsers() {
        // Internal mode returns an empty list at once. An undefined mode throws from
        // getUserConfigurationMode, outside the try block, so that exception reaches the caller.
        if (getUserConfigurationMode() == UserConfigurationMode.Internal) {
            logger.info("Internal user configuration mode, skip finding external users");
            return Collections.emptyList();
        }
        try {
            Query query = entityManager.createNamedQuery("User.FindAllExternal");
            @SuppressWarnings("unchecked")
            List<User> users = query.getResultList();
            for (User user : users) {
                // initialize the roles
                user.getRoles().size();
            }
            return users;
        } catch (Exception e) {
            // Any query failure is logged and turned into an empty list, so callers can't tell a
            // failure from having no external users.
            logger.error("cannot get external users", e);
            return Collections.emptyList();
        }
    }

    private List<User> getUsersViaCriteria(SearchMetadata searchMetadata) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<User> criteriaQuery = cb.createQuery(User.class);
        Root<User> root = criteriaQuery.from(User.class);
        // Only visible users are listed; this matches the hidden='0' count in
        // getUsers(SearchMetadata).
        criteriaQuery.where(cb.equal(root.get("hidden"), false));
        // A null sort order means ascending, and a null sort field means the id field.
        boolean ascOrder = searchMetadata.getSortOrder() == null
                        || searchMetadata.getSortOrder().equals(SearchMetadata.SortOrder.Ascending);
        String sortField = (searchMetadata.getSortField() != null) ? searchMetadata.getSortField() : User.ID_FIELD_NAME;
        Order order = ascOrder ? cb.asc(root.get(sortField)) : cb.desc(root.get(sortField));
        criteriaQuery.orderBy(order);

        TypedQuery<User> typedQuery = entityManager.createQuery(criteriaQuery);
        // Paging is applied only when set: startRecord 20 with maximum 10 returns rows 21 to 30 of
        // the sorted result, counting from 1.
        if (searchMetadata.getStartRecord() != null) {
            typedQuery.setFirstResult(searchMetadata.getStartRecord());
        }
        if (searchMetadata.getMaximumRecordCount() != null) {
            typedQuery.setMaxResults(searchMetadata.getMaximumRecordCount());
        }
        return typedQuery.getResultList();
    }
}
