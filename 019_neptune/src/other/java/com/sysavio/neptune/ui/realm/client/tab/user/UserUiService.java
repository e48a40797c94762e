package com.sysavio.neptune.ui.realm.client.tab.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The path is relative to the module base URL and must match where the service implementation is
 * mapped.
 */
@RemoteServiceRelativePath("service/realm/userService")
public interface UserUiService extends RemoteService {
    /**
     * Service utility.
     */
    public static class Util { 
        /**
         * Each call creates a proxy through GWT deferred binding. UserUiServiceAsync must mirror
         * this interface's methods, with a callback added as the last parameter. Otherwise proxy
         * generation fails.
         */
        public static UserUiServiceAsync getInstance() {
            return (UserUiServiceAsync) GWT.create(UserUiService.class);
        }
    }
    
    /**
     * List all users filtered by associated role(s) user is part of.
     * <p>
     * List is based on the functional role(s) the current,
     * logged-in user belongs to.  In other words, if the logged-in user
     * is a member of one or more roles, only the users that are part of
     * those roles will be returned.
     * 
     * @param offset - list offset.
     * @param limit - maximum number of entries to return per call.
     * @param filter - name filter.
     * @param includeAll - true if list shall include all user names (i.e. include
     * the child-most wildcard);
     */
    UiUserList listUsers(int offset, int limit, final String filter, final boolean includeAll) throws NeptuneException;
    
    /**
     * Delete users.
     * <p>
     * Deletion is based on the functional role(s) the current, logged-in user belongs to.
     * If the logged-in user is a member of one or more functional roles then this user 
     * will only be allowed to delete users that belong to these same roles.
     *
     * @param userKeys - keys of users to delete.
     */
    void deleteUsers(List<UiUserKey> userKeys) throws NeptuneException, UserDeletionException;
    
    /**
     * Get user by unique key.
     */
    UiUser getUser(UiUserKey key) throws NeptuneException, UserNotFoundException;

    /**
     * Get user by user name.
     */
    UiUser getUser(String userName) throws NeptuneException, UserNotFoundException;

    /**
     * Save user data.
     * 
     * @param user - user to save.
     * @return - save user key
     */
    UiUserKey saveUser(UiUser user) throws NeptuneException;
}
