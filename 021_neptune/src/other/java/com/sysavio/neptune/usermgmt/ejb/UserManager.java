package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.cms.portal.util.paging.PageTarget;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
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
import java.util.Date;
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
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * EJB used to manage application users.
 */
@Local(IUserManager.class)
@Stateless
@TransactionAttribute
public class UserManager implements IUserManager {
    
    // Logger.
    private static final Logger logger = Logger.getLogger(UserManager.class);
    
    // Escape character for SQL like expressions
    private static final Character ESCAPE_CHARACTER = new Character('!');

    // Constants for out-bound error codes.
    private static final String ADMIN_USER_ACTIVE_STATUS_ERROR_CODE = "UserAction-ADMIN_ACTIVE_STATUS_CHANGE";
    private static final String ADMIN_USER_DELETE_ERROR_CODE = "UserAction-ADMIN_USER_DELETE";
    private static final String EXTERNAL_USER_ACTIVE_STATUS_ERROR_CODE = "UserAction-EXTERNAL_USER_ACTIVE_STATUS_CHANGE";
    private static final String INVALID_KEY_ERROR_CODE = "UserAction-INVALID_USERKEY";
    private static final String SEAT_LICENSE_ERROR_CODE = "UserAction-SEAT_LICENSE";    
    private static final String UNDEFINED_CONFIG_MODE_ERROR_CODE = "UserAction-UNDEFINED_MODE";
    

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;
    
    @EJB
    private IRealmConfigurationService realmConfiguration;
    
    @EJB
    private ILicenseManager licenseManager;
    
    @EJB
    private IAuthorizationService authorizationService;
    
    private final EntitySearchService<User> searchService;
    private final UserSynchronizer synchronizer;
    private final UserValidator validator;
    
    
    /**
     * Constructor.
     */
    public UserManager() {
        this.searchService = new EntitySearchService<User>(User.class, User.ID_FIELD_NAME);
        this.synchronizer = new UserSynchronizer(this);
        this.validator = new UserValidator(this);
    }
    
    
    // [START] PUBLIC API METHODS.
    // ========================================================

    /**
     * Get the list of entities defined in the system.
     * Implementors should make sure that the list returned is not cached
     * (i.e. it is not a reference returned from an EntityManager.find* method).
     * Otherwise, changes made directly to the returned entity instances will not be persisted
     * and may be discarded even if a merge operation is performed on the entity manager.
     * @return List of all entities.
     */
    @Override
    @PageTarget(entityClass = "User", entityName = "user")
    public List<User> getUsers() {
        // User list.
        List<User> users;
        
        // Get the user list.
        String queryString = "SELECT user FROM User user";
        Query query = entityManager.createQuery(queryString);
        users = query.getResultList();
        
        // Synchronize the user list.
        users = synchronizer.trySynchronize(users);
        
        // Return the user list.
        return users;
    }    
    
    @Override
    public List<User> getUsersWithPermission(String moduleName, String permissionName) {
        // User list.
        List<User> users; 
        
        // Get the user list.
        StringBuilder queryBuf = new StringBuilder();
        queryBuf.append("SELECT DISTINCT user")
                .append(" FROM User user, IN(user.roles) role, IN(role.permissions) permission")
                .append(" where permission.name = :permissionName")
                .append(" and permission.module.name = :moduleName");
        
        Query query = entityManager.createQuery(queryBuf.toString());        
        query.setParameter("moduleName", moduleName);
        query.setParameter("permissionName", permissionName);

        users = query.getResultList();
        
        // Synchronize the user list.
        users = synchronizer.trySynchronize(users);
        
        // Return the user list.
        return users;
    }    
    
    /**
     * Get users with pagination support.
     * 
     * @param searchMetadata Search instructions.
     * @return List of all entities meeting search criteria.
     */
    @Override
    public SearchResult<User> getUsers(SearchMetadata searchMetadata) {
        return getSearchResult("user", null, null, searchMetadata);
    }
    
    /**
     * Find any users, with support for pagination.
     * 
     * @param userCriteria -  User search criteria.
     * @param searchMetadata Search instructions.
     * @return Entity list based on search criteria including user name, first name and last name.
     */    
    @Override
    public SearchResult<User> getUsers(String userCriteria, SearchMetadata searchMetadata) {
        if ( (userCriteria == null) || (userCriteria.trim().length() == 0) ) {
            List<User> users = new ArrayList<User>();
            return new SearchResult<User>(users, 0);
        }

        // Query alias.
        String alias = "user";
        
        // Build the where clause string.
        StringBuilder queryBuf = new StringBuilder();
        queryBuf.append("WHERE ");
        queryBuf.append("(");
        queryBuf.append("LOWER(").append(alias).append(".").append("userName").append(")")
            .append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(" OR ");
        queryBuf.append("LOWER(").append(alias).append(".").append("firstName").append(")")
            .append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(" OR ");
        queryBuf.append("LOWER(").append(alias).append(".").append("lastName").append(")")
            .append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(")");
      
        // Format criteria for SQL like expressions.
        String searchString = formatCriteria(userCriteria);
          
        // Populate the parameter map.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("searchString", searchString);
        parameters.put("escapeCharacter", ESCAPE_CHARACTER);

        // Get and return the search result.
        return getSearchResult(alias, queryBuf.toString(), parameters, searchMetadata);
    }
    
    /**
     * Get user for the given key.
     * @param userKey The user key used as the entity's reference.
     */
    @Override
    public User getUser(UserKey userKey) {
        // Get the specified user.
        User user = find(userKey.getId());
               
        // Synchronize the user.
        user = synchronizer.trySynchronize(user);
        
        // Return the user.
        return user;
    }
    
    /**
     * Get the user with the given name.
     * @param userName The user name.
     */
    @Override
    public User getUser(String userName) {
        // Get the specified user.
        User user = findByUserName(userName);
               
        // Synchronize the user.
        user = synchronizer.trySynchronize(user);
        
        // Return the user.
        return user;
    }
    
    /**
     * Get the user for the specified external key. 
     * @param externalKey Reference for the user based on an external system.
     *        May not be null (Illegal Argument Exception thrown).
     * @return The user for the specified external key or null if no user exists for that key.      
     * @throws IllegalArgumentException If externalKey arg is null.
     */
    @Override
    public User getUserByExternalKey(String externalKey) {
        // Validate the externaKey argument.
        if ( externalKey == null ) {
            throw new IllegalArgumentException("externalKey cannot be null.");
        }
        
        // Get the specified user.
        User user = findByExternalKey(externalKey);
        
        // Synchronize the user.
        user = synchronizer.trySynchronize(user);
        
        // Return the user.
        return user;
    }
    
    /**
     * Create a new user entity. 
     * @param user The user instance. 
     * May not have an assigned key (i.e. {@link UserKey#isAssigned()} = true) (Illegal Argument Exception thrown).
     * @return The created user.
     * @throws IllegalArgumentException if the given user instance has an assigned key (i.e. not transient).
     */
    @Override
    public User createUser(User user) throws ValidationException {
        // Validate the user instance.
        if ( user.getUserKey().isAssigned() ) {
            throw new IllegalArgumentException("Cannot create user with assigned id.");
        }
        
        // Enforce seat license constraint.
        enforceSeatLicenseConstraint();
        
        // Clear the user synchronization date to guarantee the user will be synchronized.
        user.setSyncDate(null);
        
        // Synchronize the user (to throw exceptions before persisting the user).
        synchronizer.trySynchronize(user);        
        
        // Validate the user.
        this.validator.validateUser(user);
        
        // Encrypt the user password.
        encryptPassword(user);
        
        // Persist the user.
        entityManager.persist(user);                

        // Trigger the user 'on create' action.
        for(IUserActionCallback callback : this.getUserActionCallbacks()) {                        
            callback.onCreate(user);
        }
        
        // Return the created user.
        return user;        
    }
    
    /**
     * Update an existing user entity. 
     * 
     * NOTE: User password will not be updated.  See 
     * {@link #updateUserWithPassword(com.sysavio.neptune.realm.persist.User)} 
     * for password updates.
     * 
     * @param user The user instance, must have an assigned key.
     * @return The updated user instance.
     * @throws IllegalArgumentException If the given user instance does not have an assigned key.
     * @throws UserActionException If the user being changed does not have a persisted entity.
     */    
    @Override
    public User updateUser(User user) throws ValidationException {
        return updateUser(user, false);
    } 

    /**
     * Update an existing user entity including that user's password.
     *
     * NOTE: User password WILL be updated.  See
     * {@link #updateUser(com.sysavio.neptune.realm.persist.User)} for updates
     * without passwords.
     * 
     * @param user The user instance, must have an assigned key.
     * @return The updated user instance.
     * @throws IllegalArgumentException If the given user instance does not have an assigned key.
     * @throws UserActionException If the user being changed does not have a persisted entity.
     */
    @Override
    public User updateUserWithPassword(User user) throws ValidationException {
        return updateUser(user, true);
    }
    
    /**
     * User update.
     * @param user User update instance.
     * @param persistPassword boolean if password should be persisted.
     * @return User that was updated.
     * @throws IllegalArgumentException If the given user instance does not have an assigned key.
     * @throws UserActionException If the user being changed does not have a persisted entity.
     */
    private User updateUser(User user, boolean persistPassword) throws ValidationException {
        // Validate the user instance.
        if ( !user.getUserKey().isAssigned() ) {
            throw new IllegalArgumentException("Cannot update user without assigned Id.");
        }        
        
        // Use a separate instance for validation.
        User persistedUser = getPersistedUser(user);
        
        // Validate the user instance.
        if(persistedUser == null) {
            // This is an invalid key scenario.
            String msg = "No user exists for key" + user.getUserKey();

            UserActionException e = new UserActionException(INVALID_KEY_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(user.getId()));
            throw e;
        }
        
        // Validate and handle the password.        
        if (persistPassword) {
            this.validator.validateUser(user, persistedUser);
            this.encryptPassword(user);
        } else {
            user.setPassword(persistedUser.getPassword());
            user.setPasswordModifiedDate(persistedUser.getPasswordModifiedDate());
            this.validator.validateUserWithoutPassword(user, persistedUser);
        }
      
        // Clear the user synchronization date to guarantee the user will be synchronized.
        user.setSyncDate(null);
        
        // Synchronize the user (to throw exceptions before persisting the user).
        user = synchronizer.trySynchronize(user);
        
        // Merge the user.
        user = entityManager.merge(user);
        
        // Trigger the user 'on update' actions.
        for (IUserActionCallback callback : this.getUserActionCallbacks()) {
            callback.onUpdate(user);
        }
        
        // Return the user
        return user;
    }
    
    /**
     * Remove any existing user (internal) entity.
     * Only entities that exist in the persistent store should be successfully removed.
     * 
     * @param userKey User key..
     * @return True if the user was successfully removed or false if the user isn't found.
     * @throws RuntimeException If the user being removed is the system administrator user.
     */
    @Override
    public boolean deleteUser(UserKey userKey) {
        // User.
        User user = find(userKey.getId());
        if ( user == null ) {
            return false;
        }
        
        // Get the admin user name.
        String adminUserName = getAdministratorUserName();
        if ( adminUserName != null ) {
            // Can't delete the admin user.
            if ( adminUserName.equals(user.getUserName()) ) {
                // Create the error message.
                String msg = "The user '" + user.getUserName() + "' is the system administrator user, and cannot be deleted.";
                
                // Throw the exception.
                UserActionException e = new UserActionException(ADMIN_USER_DELETE_ERROR_CODE, msg);
                e.getParameters().add(String.valueOf(user.getId()));
                e.getParameters().add(String.valueOf(user.getUserName()));
                throw e;
            }
        }
        
        // Trigger the 'on before delete' actions.
        for (IUserActionCallback callback : getUserActionCallbacks()) {          
            callback.onBeforeDelete(user);
        }
        
        // If there is a user, then delete it.
        entityManager.remove(user);
        
        // Trigger the 'on delete' actions.
        for (IUserActionCallback callback : getUserActionCallbacks()) {          
            callback.onDelete(user);
        }
        
        // We've previously validated that there is user entity.
        // so if after removing the entity, we're here, then it was a success.
        return true;
    }

    /**
     * Batch delete existing user entities. 
     * Make sure to consider any exceptions thrown in the delete (see {@link #deleteUser(UserKey)} ).
     * @param userKeys Users to be deleted.
     * @return True if all given users keys existed and the entities where removed. 
     * False otherwise (i.e. if one or more user keys where not found in storage).
     */
    @Override
    public boolean deleteUsers(UserKey...userKeys) {
        boolean result = true;
        for (UserKey userKey : userKeys) {
            result &= deleteUser(userKey);
        }
        return result;
    }
    
    /**
     * Change a user active status. Active status is the effective status at the time of the call.
     * 
     * @param userKey User key.
     * @param active Updated status.
     * @throws com.sysavio.neptune.usermgmt.service.UserActionException If the userKey is invalid
     * or such action is not allowed (external user or system administrator user).
     * @throws NullPointerException if the userKey is null.
     */
    @Override
    public User setActiveStatus(UserKey userKey, boolean active) {
        User user = getUser(userKey);
        
        if(user == null) {
            // This is an invalid key scenario.
            String msg = "No user exists for key" + userKey;

            UserActionException e = new UserActionException(INVALID_KEY_ERROR_CODE, msg);
            e.getParameters().add(String.valueOf(userKey.getId()));
            throw e;
        }
        
        // Cannot change the active status of an external user.
        if ( user.getExternalKey() != null ) {
            UserActionException e = 
                new UserActionException(
                    EXTERNAL_USER_ACTIVE_STATUS_ERROR_CODE, 
                    "The active status cannot be changed for an external user.");
            
            e.getParameters().add(String.valueOf(userKey.getId()));
            e.getParameters().add(String.valueOf(user.getUserName()));
            e.getParameters().add(String.valueOf(user.getExternalKey()));
            throw e;
        }
        
        // Can't change the active status for the admin user.
        String adminUserName = getAdministratorUserName();
        if (adminUserName != null) {
            if ( adminUserName.equals(user.getUserName()) ) {
                UserActionException e = 
                    new UserActionException(
                        ADMIN_USER_ACTIVE_STATUS_ERROR_CODE, 
                        "The active status cannot be changed for the system administrator user.");
                
                e.getParameters().add(String.valueOf(userKey.getId()));
                e.getParameters().add(String.valueOf(user.getUserName()));
                throw e;
            }
        }
        user.setActive(active);
        return user;
    }
    
    /**
     * Check whether the user manager is read only.
     * @return Always false.
     * @deprecated Always returns false.
     */
    @Override
    @Deprecated
    public boolean isReadOnly() {
        //This isn't needed.
        return false;
    }

    /**
     * Check whether the given user is read only or not for this manager.
     * @param user User to be checked.
     * @return Always false.
     * @deprecated Always returns false.
     */
    @Override
    @Deprecated
    public boolean isReadOnly(User user) {
        //This isn't needed.
        return false;
    }

    /**
     * Get the name of the system administrator user. This is obtained from the realm configuration.
     * 
     * @return String administrator name or null if not configured.
     */
    @Override
    public String getAdministratorUserName() {
        return this.realmConfiguration.getAdministratorUserName();
    }

    /**
     * Get the system administrator user. 
     * @return User admin or null if not configured or not found.
     */
    @Override
    public User getAdministratorUser() {
        // User.
        User user = null;
        
        // Get the user name.
        String userName = getAdministratorUserName();
        if ( userName != null ) {
            user = getUser(userName);
        }

        // Return the user.
        return user;
    }    
    
    /**
     * Returns the {@link UserConfigurationMode} indicating
     * how users are edited and managed in the system.
     * @return The user configuration mode.
     * @throws UserActionException If the factory defines no configuration mode.
     */
    @Override
    public UserConfigurationMode getUserConfigurationMode() {
        // Get the user configuration mode.
        UserConfigurationFactory factory = UserConfigurationFactory.getFactory();
        UserConfigurationMode mode = factory.getUserConfigurationMode();
        
        // Verify we received something and return the result.
        if ( mode == null ) {
            String msg = 
                "No user configuration mode defined by UserConfigurationFactory implementation: " +
                factory.getClass().getName();
            
            throw new UserActionException(UNDEFINED_CONFIG_MODE_ERROR_CODE, msg);
        }        
        return mode;
    }    
    
    /**
     * Synchronize a single user with the persistent store. 
     * @param userKey User key to be synchronized with the persistent store. Cannot be null.
     * @return Synchronized user.
     * @throws UserActionException If no user exists for the given key.
     */
    @Override
    public User synchronizeUser(UserKey userKey) {
        User user = find(userKey.getId());
        if ( user == null ) {
            UserActionException e = 
                new UserActionException(INVALID_KEY_ERROR_CODE, "No user exists for key" + userKey);
            e.getParameters().add(String.valueOf(userKey.getId()));
            throw e;
        }
        user = synchronizer.synchronize(user);
        return user;
    }

    // [END] PUBLIC API METHODS.
    // ========================================================



    // [START] PUBLIC EXTERNAL USER API METHODS.
    // ========================================================
    // methods not supported.

    /**
     * Not supported.
     * @param user the user  to create.
     * @return never returns a user.
     * @throws UnsupportedOperationException always.
     */
    @Override
    public User createExternalUser(User user) throws ValidationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     * @param user the user  to update.
     * @return never returns a user.
     * @throws UnsupportedOperationException always.
     */
    @Override
    public User updateExternalUser(User user) throws ValidationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     * @return never returns a list of external users.
     * @throws UnsupportedOperationException always.
     */
    @Override
    public List<User> getExternalUsers() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     * @param userKey the user key to delete.
     * @return never returns.
     * @throws UnsupportedOperationException always.
     */
    @Override
    public boolean deleteExternalUser(UserKey userKey) {
        throw new UnsupportedOperationException();
    }
    // [END] PUBLIC EXTERNAL USER API METHODS.
    // ========================================================
    


    // [START] PACKAGE PRIVATE API METHODS.
    // ========================================================
    
    /**
     * Find a user entity based on the external reference key. 
     * @param externalKey Reference for the user based on an external system, not the internal user key.
     * @return If the key is valid, returns the entity instance (user) for the specified key, null otherwise
     * (also when externalKey is null).
     */
    User findByExternalKey(String externalKey) {
        if ( externalKey == null ) {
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
     * Ensure that the roles defined on the given user instance are managed by the current persistence context,
     * by replacing them with the roles looked up by their identifiers.
     * Can only be called from within the current transaction (i.e. otherwise changes will not be persisted).
     * @param user User to correctly update the set of associated roles.
     */
    void updateUserRoles(User user) {
        // Get the roles.
        Set<Role> roles = user.getRoles();
        
        // No update required, if no roles are specified.
        if ((roles == null) || (roles.isEmpty())) {
            return;
        }
        
        // Collect all of the role identifiers.
        Set<Long> roleIds = new HashSet<Long>();
        for (Role role : roles) {
            roleIds.add(role.getId());
        }
        
        // Query for all the roles with the collected identifiers.
        String queryString = "SELECT role FROM Role role WHERE role.id IN (:roleIds)";
        Query query = entityManager.createQuery(queryString);
        query.setParameter("roleIds", roleIds);
        List<Role> managedRoles = query.getResultList();
 
        // Update the user roles with the found roles.
        user.setRoles(new HashSet<Role>(managedRoles));
    }
    
    /**
     * Get the name of the current executing user.
     */
    String getCurrentUser() {
        return authorizationService.getUserName();
    }
    
    // [END] PACKAGE PRIVATE API METHODS.
    // ========================================================
    
    
    ///////////////////////////// Helper Methods //////////////////////////////////
    
    private String formatCriteria(String criteria) {
        // Format criteria for SQL like expressions.
        String searchString = criteria.trim().toLowerCase();
        
        String pattern = "[" + ESCAPE_CHARACTER + "_%]";
        String replacement = ESCAPE_CHARACTER + "$0";
        searchString = searchString.replaceAll(pattern, replacement);
        
        searchString = "%" + searchString + "%";
        
        return searchString;
    }
    
    private SearchResult<User> getSearchResult(String alias, String whereClause, Map<String, Object> parameters, SearchMetadata metadata) {
        // Get the searched entities.
        List<User> users = searchService.getEntityList(entityManager, alias, whereClause, parameters, metadata);
       
        // Synchronize the searched entities.
        users = synchronizer.trySynchronize(users);
        
        // Get the searched entity count.
        int count = searchService.getEntityCount(entityManager, alias, whereClause, parameters);
        
        // Build and return the search result.
        return new SearchResult<User>(users, count);        
    }    
 
    /**
     * Find the user for the specified id.
     * @param userId User Id.
     * @return User object if found for the id, null otherwise.
     */
    private User find(Long userId)  {
        // Get the specified user.
        return entityManager.find(User.class, userId);
    }    
    
    /**
     * Find the user with the given name.
     * @param userName User name. 
     */
    private User findByUserName(String userName) {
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

    /**
     * Get the persisted version of the given user.
     * @param user User to look up.
     * @return Persisted user.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    private User getPersistedUser(User user) {
        User persistedUser = find(user.getId());
        return persistedUser;
    }
    
    /**
     * Encrypt the user password.
     * @param user User with password to encrypt.
     */
    private void encryptPassword(User user) {
        // Encrypt the password.
        if (user.getPassword() != null) {
            String encryptedPassword = DigestUtil.Digest(user.getPassword(), "SHA");
            user.setPassword(encryptedPassword);
        }

        // Set the password modified date.
        user.setPasswordModifiedDate(new Date());        
    }
    
    /**
     * Validate the number of user entities defined s.t. it does not exceed the allotted limit.    
     * @throws UserActionException If the number of user entities exceed the allotted limit.
     */
    private void enforceSeatLicenseConstraint() {
        // Seat license.
        Integer seatLicense = null;
        
        // Get the seat license limitation.
        try {
            String value = this.licenseManager.getProperty("seatLicense");
            if ( (value != null) && (!value.trim().isEmpty()) ) {
                seatLicense = Integer.parseInt(value.trim());
            }
        } catch (Exception e) {
            String msg = "Failure getting the seat license limitation, error: ";
            logger.warn(msg + e.getLocalizedMessage(), e);
            seatLicense = 0;  
        }
        
        // If no seat license limitation, then no need to enforce any constraints.
        if ( seatLicense == null ) {
            return;
        }
        
        // Get the currently defined user count.
        int userCount = searchService.getEntityCount(entityManager, "user", null, null);
        
        // If the number of defined users exceed the seat license limit, then don't allow creation of new users
        // and throw an exception.
        if (userCount >= seatLicense) {
            String message = "The licensed number of users(" + seatLicense + ") has been reached, cannot create new user.";
            UserActionException e = new UserActionException(SEAT_LICENSE_ERROR_CODE, message);
            e.getParameters().add(Integer.toString(seatLicense));
            e.getParameters().add(Integer.toString(userCount));
            throw e;
        }
    }
    
    private ServiceLoader<IUserActionCallback> getUserActionCallbacks() {
        return ServiceLoader.load(IUserActionCallback.class);
    }

    @Override
    public Map<User, Set<String>> getUsersAndRoleSets(String userName) {
        return null;
    }

}
