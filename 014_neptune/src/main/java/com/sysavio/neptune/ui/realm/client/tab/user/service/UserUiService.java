package com.sysavio.neptune.ui.realm.client.tab.user.service;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserList;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Realm UI remote service interface.
 */
@RemoteServiceRelativePath("service/realm/userService")
public interface UserUiService extends RemoteService {
	/**
	 * Get a list of all users.
	 * @param firstResult Index of first row to be returned. first row is index 0.
	 * @param maxResults Maximum number of rows to be returned.
	 * @param searchText Text to search for.
	 * @param excludeAdminUser Exclude the admin user.
	 * @return The list of users of size >= 0.
	 * @throws NeptuneException
	 */
	UiUserList listUsers(int firstResult, int maxResults, String searchText, boolean excludeAdminUser) throws NeptuneException;
	/**
	 * Delete a list of users.
	 * @param userKeys User keys to be deleted.
	 * @throws NeptuneException
	 */
	void deleteUsers(List<UiUserKey> userKeys) throws NeptuneException;
	/**
	 * Get a user with the given key.
	 * @param userKey User key.
	 * @return User. Never null.
	 * @throws NeptuneException
	 */
	UiUser getUser(UiUserKey userKey) throws NeptuneException;
	/**
	 * Get a user with the given user name.
	 * @param userName User name to look for.
	 * @return User found or null.
	 * @throws NeptuneException
	 */
	UiUser getUser(String userName) throws NeptuneException;
	/**
	 * Get current logged in user.
	 * @return The current user or null.
	 * @throws NeptuneException
	 */
	UiUser getCurrentUser() throws NeptuneException;
	/**
	 * Create/update a user. If it is a create operation, the password should be validated for strength.
	 * If it is a modify operation, only a password reset operation should be sent for strength validation.
	 * @param user User object to be persisted.
	 * @return the changed user. Never null.
	 * @throws NeptuneException
	 */
	UiUser saveUser(UiUser user) throws NeptuneException;
	
		
	/**
	 * Modify a user profile. It is similar to the saveUser method, however 
	 * certain fields are allowed to change compared to the saveUser method, 
	 * such as password, first name, last name, etc. 
	 * @param user User object to be persisted.
	 * @return the changed user. Never null.
	 * @throws NeptuneException
	 */
	UiUser modifyUserProfile(UiUser user) throws NeptuneException;
	
	/**
	 * Counterpart of getCurrentUserPasswordWillExpireDay in UserUiServiceAsync. GWT pairs the two
	 * by name and parameter list, with the callback added at the end, so any change here must be
	 * made there too.
	 */
	String getCurrentUserPasswordWillExpireDay() throws NeptuneException;
	/**
	 * Get all roles once.
	 * @return The list of roles of size >= 0.
	 * @throws NeptuneException
	 */
	List<UiRole> getRoles() throws NeptuneException;
	/**
	 * Get relevant user configuration information for the GUI.
	 * @return The user configuration 
	 * @throws NeptuneException
	 */
	UiUserConfiguration getUserConfiguration() throws NeptuneException;
	/**
	 * Gets from the external realm a list of users that can be imported inside Neptune.
	 * @param filter The filter value to be used against the user name.
	 * @param offset The offset where for first user.
	 * @param count The number of users to be returned.
	 * @param sortCriteria The attribute name to be used to sort results.
	 * @param ascendingOrder The flag to indicate if the sort should be done descending or ascending.
	 * @return The list of importable users.
	 * @throws NeptuneException
	 */
	UiUserList listExternalUsers(String filter, int offset,
			int count, String sortCriteria, boolean ascendingOrder) throws NeptuneException;
	/**
	 * Get a user from the external realm with the provided key.
	 * @param externalKey The external key value of the user to be returned.
	 * @return The user object of null if no user exists with the key.
	 * @throws NeptuneException
	 */
	UiUser getExternalUser(String externalKey) throws NeptuneException;
	
	/**
	 * Like every method here, this needs a matching void method in UserUiServiceAsync that takes
	 * an AsyncCallback<String>. A NeptuneException thrown here reaches that callback's onFailure.
	 */
	String getAccessToken() throws NeptuneException;
	
    /**
     * Utility/Convenience class.
     * Use UserUiService.Util.getInstance() to get an instance of UserUiServiceAsync.
     */

    public static class Util {

        /**
         * Each call creates a new proxy. Callers that make many requests can keep the instance, as
         * UserProfileView does.
         */
        public static UserUiServiceAsync getInstance() {
            // GWT.create on a RemoteService returns a generated proxy that implements the Async
            // interface, which is why this cast holds. Requests go to "service/realm/userService",
            // relative to the module base URL.
            return (UserUiServiceAsync) GWT.create(UserUiService.class);
        }

    }
}
