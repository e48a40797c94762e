/*
 * Asynchronous client view of the user RPC service; each method returns nothing and hands its
 * result or failure to its callback.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * For api comments see the associated service.
 */
public interface UserUiServiceAsync {

    void listUsers(int offset, int limit, String filter, boolean includeAll, AsyncCallback<UiUserList> callback);

    /**
     * The callback uses a wildcard because deletion yields no value.
     */
    void deleteUsers(List<UiUserKey> userKeys, AsyncCallback<?> callback);

    void getUser(UiUserKey key, AsyncCallback<UiUser> callback);
    
    void getUser(String userName, AsyncCallback<UiUser> callback);

    void saveUser(UiUser user, AsyncCallback<UiUserKey> callback);
}
