package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * RoleUiService
 * <p/>
 * 
 */
@RemoteServiceRelativePath("service/realm/roleService")
public interface RoleUiService extends RemoteService {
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
     * @return the role list
     * @throws NeptuneException
     *             the neptune exception
     */
    UiRoleList listRoles(int start, int limit, String sort, boolean isAscending) throws NeptuneException;

    /**
     * This function will delete the role based on unique key - Role ID.
     * 
     * @param keys
     *            Role ID
     * @throws NeptuneException
     *             the neptune exception
     * @throws RoleDeletionException
     *             the role deletion exception
     */
    void deleteRoles(List<UiRoleKey> keys) throws NeptuneException, RoleDeletionException;

    /**
     * This function is used to get all the details of the Role for the selected role key.
     * 
     * @param key
     * @return the role
     * @throws NeptuneException
     *             the neptune exception
     */

    UiRole getRole(UiRoleKey key)
            throws NeptuneException;

    /**
     * This function is used to get all the modules and all the operations associated with the module.
     * @return the list of modules
     * @throws NeptuneException
     *             the neptune exception
     */
    List<UiModule> getModules() throws NeptuneException;

    /**
     * Saves the ui role object on the server.
     * 
     * @param role
     *            the role
     * @return the role
     * @throws NeptuneException
     *             the neptune exception
     */
    UiRole save(UiRole role) throws NeptuneException;

}
