package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.service.UserSynchronizationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Used to perform user synchronization with external system.  Has the ability to determine synchronization
 * need and update local user with latest user data for a single user or a list of users.
 */
class UserSynchronizer {
    private static final Logger logger = Logger.getLogger(UserSynchronizer.class.getName());
    /** The default time, in milliseconds, between synchronization attempts. */
    private long DEFAULT_SYNCHRONIZATION_TIMEOUT = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
    /** The UserManager that will be used to perform synchronization operations. */
    private final UserManager userManager;

    /**
     * Creates a new UserSynchronizer with the provided UserManager.
     *
     * @param userManager The UserManager to use in this synchronizer.
     */
    UserSynchronizer(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * If the system is in external configuration mode and a synchronization is required for
     * known users, then updates each provided user to ensure that the data is the latest user
     * information from the external system. If any problems occur in the process, then logs
     * a warning and the user data is not updated to the latest. Otherwise, returns the provided
     * list of users.
     *
     * @param users The list of user to try to synchronize with external data.
     * @return If mode is external and a synchronization is required and synchronization success,
     *         then returns the list of updated users; otherwise, returns the provided list.
     */
    List<User> trySynchronize(List<User> users) {
        // Returns the same list instance when the list is null or the mode is not External.
        // Otherwise it returns a new list of the same size and order.
        List<User> synchronizedUsers = users;
        if (users != null && isExternalMode()) {
            synchronizedUsers = new ArrayList<>(users.size());
            for (User user : users) {
                // Each element goes through the single-user path, which checks the mode and
                // interval again. A null element stays null in the result.
                User synchronizedUser = trySynchronize(user);
                synchronizedUsers.add(synchronizedUser);
            }
        }
        return synchronizedUsers;
    }

    /**
     * If the system is in external configuration mode and a synchronization is required, then
     * updates the user to ensure that the data is the latest user information from the external
     * system. If any problems occur in the process, then logs a warning and the user data is not
     * updated to the latest. Otherwise, returns the provided user.
     *
     * @param user The user to try to synchronize with external data.
     * @return If mode is external and a synchronization is required and synchronization success,
     *         then returns the updated user; otherwise, returns the provided user.
     */
    User trySynchronize(User user) {
        User synchronizedUser = user;

        // Failures are logged here rather than thrown, so a caller always gets back a user. On
        // failure that is the unchanged stored user.
        if (user != null && isSynchronizationRequired(user)) {
            try {
                synchronizedUser = synchronize(user);
            } catch (UserSynchronizationException e) {
                // If we fail to do the synchronization, then just log a warning and return original user.
                String msg = "Failure synchronizing user" + user + " with external system, using last saved user data instead.";
                logger.warn(msg, e);
            }
        }
        return synchronizedUser;
    }

    /**
     * Synchronizes the provided user to the external data provided by the IExternalUserProvider
     * configured for the system. If there is a problem during synchronization, then throws a
     * UserSynchronizationException.
     *
     * @param user The user to try to synchronize with external data.
     * @return If synchronization success, then returns the updated user; otherwise, throws an exception.
     * @throws UserSynchronizationException At any problems during synchronization.
     */
    User synchronize(User user) throws UserSynchronizationException {
        // A null user returns null before the mode is checked, so it never throws.
        User synchronizedUser = user;

        if (user != null) {
            // The mode is checked before the external key, so a non-External system reports the
            // mode error even for users without a key.
            if (!isExternalMode()) {
                UserConfigurationMode mode = userManager.getUserConfigurationMode();

                String msg = "Cannot perform synchronization for '" + mode + "' configuration mode, " +
                        "mode must be '" + UserConfigurationMode.External + "'";
                throw new UserSynchronizationException(msg);
            }

            // Get the external key
            String externalKey = user.getExternalKey();

            if (externalKey != null) {
                try {
                    // Get the external user provider
                    IExternalUserProvider provider = getExternalUserProvider();

                    // Pickup the user for the given external key
                    ExternalUser externalUser = provider.getUser(externalKey);

                    // When the provider finds no user, the profile fields keep their old values.
                    // Only the flags and the sync date below change.
                    if (externalUser != null) {
                        // Only update values from external user since user key is always the same
                        user.setUserName(externalUser.getUserName());
                        user.setDepartment(externalUser.getDepartment());
                        user.setEmail(externalUser.getEmail());
                        user.setEmployeeId(externalUser.getEmployeeId());
                        user.setExtension(externalUser.getExtension());
                        user.setFirstName(externalUser.getFirstName());
                        user.setLastName(externalUser.getLastName());
                        user.setLocation(externalUser.getLocation());
                        user.setPhone(externalUser.getPhone());
                    }

                    // User is active only if the external user was found
                    user.setActive(externalUser != null);
                    // External users always have null password
                    user.setPassword(null);
                    // All external users are externally authenticated
                    user.setExternallyAuthenticated(true);
                    // Update synchronization time
                    user.setSyncDate(new Date());

                    // The user is updated in place, so the returned object is the same instance
                    // that was passed in.
                    synchronizedUser = user;
                } catch (RuntimeException e) {
                    throw new UserSynchronizationException("Error getting external user[" + externalKey + "] '" + user.getUserName() + "': " + e.getLocalizedMessage(), e);
                }
            } else {
                String msg = "User" + user + " does not have an external key.";
                throw new UserSynchronizationException(msg);
            }
        }
        return synchronizedUser;
    }

    /**
     * Determines whether the provided user needs to be synchronized with external data.  User synchronization is
     * required if all of the following are true:
     * <ul>
     *     <li>The system is in external configuration mode</li>
     *     <li>The user has an external key</li>
     *     <li>The synchronization interval is greater than 0</li>
     *     <li>The user either has never been synchronized or the time since the last synchronization exceeded the synchronization interval</li>
     * </ul>
     *
     * @param user The user to check for synchronization need.
     * @return true if synchronization is required; otherwise, false.
     */
    private boolean isSynchronizationRequired(User user) {
        boolean syncRequired = false;

        if (isExternalMode()) {
            if (user.getExternalKey() != null) {
                long synchronizationTimeout = getSynchronizationTimeout();

                // A non-positive interval turns synchronization off entirely, even for users that
                // have never been synchronized.
                if (synchronizationTimeout > 0) {
                    if (user.getSyncDate() == null) {
                        // Never been synchronized
                        syncRequired = true;
                    }
                    else {
                        long currentTime = System.currentTimeMillis();
                        long syncTime = user.getSyncDate().getTime();

                        long timeDifference = currentTime - syncTime;
                        // A negative difference means the stored sync date is in the future, for
                        // example after a clock change. It forces a sync so the user cannot stay
                        // stale. With a 7-day interval, a sync 8 days ago gives 691,200,000 ≥
                        // 604,800,000, so a sync is required.
                        syncRequired = timeDifference < 0 || timeDifference >= synchronizationTimeout;
                    }
                }
            }
        }

        return syncRequired;
    }

    /**
     * Returns the time between user synchronization attempts, in milliseconds.  If a problem occurs getting the
     * synchronization interval from the external user provider, then logs a warning and returns default synchronization
     * timeout. If the provider indicates that no synchronization should occur (by returning a value of <= 0), then a
     * value of <= 0 is returned.
     *
     * @return The time between user synchronization attempts, in milliseconds.
     */
    private long getSynchronizationTimeout() {
        long timeout = 0;

        try {
            // Get the synchronization interval in seconds from the external user provider.  Convert to milliseconds for internal use.
            timeout = getExternalUserProvider().getSynchronizationInterval();
            // The provider reports seconds. For example, 86,400 becomes 86,400,000 ms. Zero and
            // negative values stay non-positive, which keeps the "no sync" meaning.
            // TimeUnit.convert saturates at Long.MAX_VALUE rather than overflowing.
            timeout = TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.SECONDS);
        } catch (Throwable t) {
            logger.warn("Failed to get the user synchronization timeout period, using default value of 1 week.", t);
            timeout = DEFAULT_SYNCHRONIZATION_TIMEOUT;
        }

        return timeout;
    }

    /**
     * Returns whether the user management system is currently in external configuration mode.
     *
     * @return true if the user management system is currently in external configuration mode; otherwise, false.
     */
    private boolean isExternalMode() {
        // The constant is on the left, so a null mode counts as not External instead of throwing.
        return UserConfigurationMode.External.equals(userManager.getUserConfigurationMode());
    }

    /**
     * Returns the system configured implementation of IExternalUserProvider. If the factory returns null
     * value for the IExternalUserProvider, then a runtime exception is thrown.
     *
     * @return The system configured IExternalUserProvider implementation.
     */
    private IExternalUserProvider getExternalUserProvider() {
        // The factory is consulted on every call and nothing is cached here. A timeout check
        // followed by a sync asks it twice.
        UserConfigurationFactory factory = UserConfigurationFactory.getFactory();
        IExternalUserProvider provider = factory.createExternalUserProvider();

        if (provider == null) {
            String msg = "No instance of IExternalUserProvider was created by UserConfigurationFactory[" + factory.getClass().getName() + "]";
            // An unchecked exception is thrown so that synchronize wraps it and
            // getSynchronizationTimeout falls back to the default.
            throw new RuntimeException(msg);
        }
        return provider;
    }


}
