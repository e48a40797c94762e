package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * The user management service is responsible for querying and managing users.
 *
 */
@Local
public interface IUserManager {
    /**
     * Retrieves all users.
     * @return List of users, empty if none exist.
     */
    List<User> getUsers();

    /**
     * Retrieves a user for a given {@code UserKey}.
     *
     * @param key the key of the user to be retrieved. One of the internal ID ({@link UserKey#getId()})
     *          or external key ({@link UserKey#getExternalKey()}) is required.
     * @return the corresponding {@link User} or null if none found
     */
    User getUser(UserKey key);
    
    /**
     * Retrieves a user from its username. This method will attempt to match both external and local users.
     * @param username the username to match for
     * @return A {@link User} object or {@code null} if not found
     */
    User getUser(String username);

    /**
     * Retrieves a user from the key of its entry in the external user directory.
     * @param externalKey the external key, not null
     * @return A {@link User} object or {@code null} if not found
     */
    User getUserByExternalKey(String externalKey);

    /**
     * Retrieves the users with the given e-mail address, compared without regard to case.
     * @param email the e-mail address
     * @return List of users, empty if none match.
     */
    List<User> getUserByEmail(String email);

    /**
     * Retrieves all users with the given permission.
     * @param module The module associated with the permission, or null
     * @param permissionName The name of the permission
     * @return List of users with permission, empty if none exist.
     */
    List<User> getUsersWithPermission(String module, String permissionName);

    /**
     * Creates a user.
     *
     * @param user the {@link User} object to be saved to the database
     * @return the {@link User} object if creation was successful. null if the creation can't proceed. Validation messages
     * can be found in {@link User#getMessage()}.
     * @throws ValidationException when validation fails. Please see {@link ValidationException} messages for details.
     */
    User createUser(User user) throws ValidationException;

    /**
     * Updates a user. While the user's password can be set through this method when the user is external, a
     * {@link SecurityException} will be thrown when an attempt is made to change a local user's password. Changing
     * a local user's password should happen through {@link #updateUserWithPassword(User)}.
     *
     * @param user the {@link User} object that needs to be updated
     * @return the updated {@link User} object .
     * @throws ValidationException when validation fails. Please see {@link ValidationException} messages for details.
     * @throws SecurityException when attempting to change a local user's password.
     */
    User updateUser(User user) throws ValidationException;

    /**
     * Updates a local user's information, including a password. The user must be local; a
     * {@link SecurityException} will be thrown if the user is external.
     *
     * @param user The user whose information should be updated.
     * @return The updated user.
     * @throws ValidationException if validation fails
     * @throws SecurityException when attempting to call this method on an external user.
     */
    User updateUserWithPassword(User user) throws ValidationException;

    /**
     * Updates a user's own information without validating its roles, which are kept as stored.
     * The password is changed only when {@code persistPassword} is true.
     *
     * @param user the {@link User} object that needs to be updated
     * @param persistPassword true to validate and store the user's new password
     * @return the updated {@link User} object.
     * @throws ValidationException when validation fails.
     */
    User updateUserWithoutRoleValidation(User user, boolean persistPassword) throws ValidationException;

    /**
     * Creates a user read from the external user directory.
     *
     * @param user the user, with its external key
     * @return the created user
     * @throws ValidationException when validation fails.
     */
    User createExternalUser(User user) throws ValidationException;

    /**
     * Updates a user read from the external user directory.
     *
     * @param user the user, with its external key
     * @return the updated user
     * @throws ValidationException when validation fails.
     */
    User updateExternalUser(User user) throws ValidationException;

    /**
     * Deletes a user read from the external user directory.
     *
     * @param key the key of the user to be deleted.
     * @return true if user is deleted otherwise false
     */
    boolean deleteExternalUser(UserKey key);

    /**
     * Retrieves all stored users that have an external key; none in internal configuration mode.
     * @return List of users, empty if none exist.
     */
    List<User> getExternalUsers();

    /**
     * Deletes a user.
     *
     * @param key the key of the user to be deleted.
     * @return true if user is deleted otherwise false
     */
    boolean deleteUser(UserKey key);

    /**
     * Deletes multiple users.
     * 
     * @param users the keys of the users to be deleted.
     * @return true if all the users were deleted otherwise false
     */
    boolean deleteUsers(UserKey... users);

    /**
     * Sets a user to be activated or deactivated to prevent usage of the system.
     * 
     * @param key the key of the user to be updated.
     * @param activate true if the use should be activated, false if not.
     * @return The updated user object, or null if the user was not found.
     */
    User setActiveStatus(UserKey key, boolean activate);
    
    /**
     * Whether we are in read-only mode for local user creation or not.
     * @return True if we're operating in read-only mode, false otherwise
     */
    boolean isReadOnly();
    
    /**
     * Whether we are in read-only mode for creation, deletion, or modification of local users,
     * or if an external realm is enabled (in which case all users are read-only).
     * @param user Whether the user being local must also be matched alongside the read-only mode 
     * @return True if we're operating in read-only mode, false otherwise
     * @deprecated use {@link #isReadOnly()} instead
     */
    @Deprecated
    boolean isReadOnly(User user);

    /**
     * Retrieves a set of users matching the given {@link SearchMetadata}.
     *
     * @param metadata The {@link SearchMetadata} object used to paginate the results.
     * @return a {@link SearchResult} containing the users for the desired subset.
     */
    SearchResult<User> getUsers(SearchMetadata metadata);
    
    /**
     * Retrieves a set of users matching the given {@link SearchMetadata} for a user name.
     *
     * @param userName the userName to search on.
     * @param metadata The {@link SearchMetadata} object used to paginate the results. 
     * @return a {@link SearchResult} containing the users for the desired subset.
     */
    SearchResult<User> getUsers(String userName, SearchMetadata metadata);
   
    /**
     * Determine the username for the system administrator.  If an external realm is
     * configured, this is the external user that is designated as the administrator in it;
     * otherwise it is the system administrator username.
     * @return the system administrator user's username
     */
    String getAdministratorUserName();
    
    /**
     * Retrieves the user designated as the system administrator.
     * @return the system administrator {@link User}
     */
    User getAdministratorUser();

    /**
     * Returns how users are managed in the system.
     * @return The user configuration mode.
     */
    UserConfigurationMode getUserConfigurationMode();

    /**
     * Synchronizes a single stored user with the external user directory.
     * @param key the key of the user
     * @return the synchronized user
     */
    User synchronizeUser(UserKey key);

    /**
     * Retrieves users with the role names ("Module_Permission") granted by their roles.
     * @param userName the user name, or null or blank for all users
     * @return the users, each with its role names
     */
    Map<User, Set<String>> getUsersAndRoleSets(String userName);
}
