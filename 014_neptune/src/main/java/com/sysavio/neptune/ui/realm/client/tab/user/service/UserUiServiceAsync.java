package com.sysavio.neptune.ui.realm.client.tab.user.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserList;

import java.util.List;

/**
 * Realm UI user service asynchronous interface.
 */
public interface UserUiServiceAsync {

	/**
	 * Get a list of all users.
	 * @param firstResult Index of first row to be returned. first row is index 0.
	 * @param max Maximum number of rows to be returned.
	 * @param searchText Text to search for.
	 * @param excludeAdminUser Exclude the admin user.
	 * @param callback Async callback object.
	 */
	void listUsers(int firstResult, int max, String searchText, boolean excludeAdminUser, AsyncCallback<UiUserList> callback);

	/**
	 * Delete a list of users.
	 * @param userKeys User keys to be deleted.
	 * @param callback Async callback object.
	 */
	void deleteUsers(List<UiUserKey> userKeys, AsyncCallback<?> callback);

	/**
	 * Get a user with the given key.
	 * @param userKey User key.
	 * @param callback Async callback object.
	 */
	void getUser(UiUserKey userKey, AsyncCallback<UiUser> callback);

	/**
	 * Get a user with the given user name.
	 * @param username User name to look for.
	 * @param callback Async callback object.
	 */
	void getUser(String username, AsyncCallback<UiUser> callback);
	
	/**
	 * Get current logged in user.
	 * @param callback Async callback object.
	 */
	void getCurrentUser(AsyncCallback<UiUser> callback);

	/**
	 * Create or update a user.
	 * @param user User object to be persisted.
	 * @param callback Async callback object.
	 */
	void saveUser(UiUser user, AsyncCallback<UiUser> callback);

	/**
	 * Get all roles once.
	 * @param callback Async callback object.
	 */
	void getRoles(AsyncCallback<List<UiRole>> callback);
		
	/**
	 * Get relevant user configuration information for the GUI.
	 * @param callback Async callback object.
	 */
	void getUserConfiguration(AsyncCallback<UiUserConfiguration> callback);
	/**
	 * Gets from the external realm a list of users that can be imported inside Neptune.
	 * @param filter The filter value to be used against the user name.
	 * @param offset The offset where for first user.
	 * @param count The number of users to be returned.
	 * @param sortCriteria The attribute name to be used to sort results.
	 * @param ascendingOrder The flag to indicate if the sort should be done descending or ascending.
	 * @param callback Async callback object.
	 */
	void listExternalUsers(String filter, int offset,
			int count, String sortCriteria, boolean ascendingOrder, AsyncCallback<UiUserList> callback);
	/**
	 * Get a user from the external realm with the provided key.
	 * @param externalKey The external key value of the user to be returned.
	 * @param callback Async callback object.
	 */
	void getExternalUser(String externalKey, AsyncCallback<UiUser> callback);
	
	/**
	 * Async methods must return void. The String from getAccessToken, or its NeptuneException,
	 * arrives only through the callback.
	 */
	void getAccessToken(AsyncCallback<String> callback);

	/**
	 * Must keep the same name and leading parameters as the synchronous method, or the generated
	 * proxy cannot be built.
	 */
	void getCurrentUserPasswordWillExpireDay(AsyncCallback<String> callback);
	
	/**
	 * UserProfileView saves through this method, not through saveUser. On success the callback
	 * receives the user as returned by the service, which the synchronous contract says is never
	 * null.
	 */
	void modifyUserProfile(UiUser user, AsyncCallback<UiUser> callback);

}
