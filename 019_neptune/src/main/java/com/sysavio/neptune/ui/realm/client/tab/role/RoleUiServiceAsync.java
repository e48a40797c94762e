package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * RoleUiServiceAsync
 * <p/>
 */
public interface RoleUiServiceAsync {
    /**
     * The ui will call this function to get the information of the roles .
     * 
     * @param start
     *            the starting point
     * @param limit
     *            the limit
     * @param sort
     *            the sort
     * @param isAscending
     *            the is ascending
     * @param callback
     *            the callback
     */
    void listRoles(int start, int limit, String sort, boolean isAscending, AsyncCallback<UiRoleList> callback);

    /**
     * This function will delete the role based on unique key - Role ID.
     * 
     * @param keys
     *            Role ID
     * @param callback
     *            the callback
     */
    void deleteRoles(List<UiRoleKey> keys, AsyncCallback<?> callback);

    /**
     * This function is used to get all the details of the Role for the selected role key.
     * 
     * @param key
     *            the role key
     * @param callback
     *            the callback
     */
    void getRole(UiRoleKey key,
            AsyncCallback<UiRole> callback);

    /**
     * This function is used to get all the modules and all the operations associated with the module.
     * @param callback the callback
     */
    void getModules(AsyncCallback<List<UiModule>> callback);

    /**
     * Saves the ui role object on the server.
     * 
     * @param role
     *            the role
     * @param callback
     *            the callback
     */
    void save(UiRole role, AsyncCallback<UiRole> callback);
}
