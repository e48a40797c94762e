package com.sysavio.neptune.ui.realm.client.tab.user.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserList;

import java.util.List;

/**
 * This must mirror UserUiService method for method: same names, the same parameters in the same
 * order, and a trailing AsyncCallback whose type argument matches the synchronous return type. Any
 * mismatch fails GWT compilation.
 */
public interface UserUiServiceAsync {

    void listUsers(int offset, int limit, String sortField, boolean ascending, AsyncCallback<UiUserList> callback);

    /**
     * The synchronous method returns void, so the callback receives no useful result. The wildcard
     * lets any callback type be passed.
     */
    void deleteUsers(List<UiUserKey> users, AsyncCallback<?> callback);

    void getUser(UiUserKey key, AsyncCallback<UiUser> callback);

    void getUser(String name, AsyncCallback<UiUser> callback);

    void saveUser(UiUser user, AsyncCallback<UiUser> callback);

    void getRoles(AsyncCallback<List<UiRole>> callback);

    void getUserConfiguration(AsyncCallback<UiUserConfiguration> callback);

    /**
     * Gets a list of remote (external) users only.
     * 
     * @param callback
     *            async callback
     */
    void listExternalUsers(String userFilterString, int offset, int limit, String sortField, boolean ascending,
            AsyncCallback<UiUserList> callback);

    /**
     * Get information for a remote user.
     * 
     * @param name
     *            of remote user name
     * @param callback
     *            async callback
     */
    void getExternalUser(String name, AsyncCallback<UiUser> callback);

    /**
     * Returns the access token of the current user
     * 
     * @param callback
     *            async callback
     */
    void getAccessToken(AsyncCallback<String> callback);

}
