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
 * This path is resolved against the GWT module base URL and must match the server's servlet
 * mapping. Every method below needs a twin in UserUiServiceAsync, with the same name and
 * parameters plus a trailing AsyncCallback, or GWT compilation fails.
 */
@RemoteServiceRelativePath("service/realm/userService")
public interface UserUiService extends RemoteService {

  /**
   * Get a list of users according to the parameters passed
   */
  UiUserList listUsers(int offset, int limit, String sortField, boolean ascending) throws NeptuneException;

  /**
   * Delete a set of existing users
   */
  void deleteUsers(List<UiUserKey> users) throws NeptuneException;

  /**
   * Get the full user information about the user with the provided key.
   */
  UiUser getUser(UiUserKey key) throws NeptuneException;

  /**
   * Get the full user information for the local user with the provided name.
   */
  UiUser getUser(String name) throws NeptuneException;

  /**
   * Save a new or existing user
   */
  UiUser saveUser(UiUser user) throws NeptuneException;

  /**
   * Lists all predefined authorization roles for admin to choose from
   */
  List<UiRole> getRoles() throws NeptuneException;

  /**
   * Gets the user configuration with the data required to render the view.
   */
  UiUserConfiguration getUserConfiguration() throws NeptuneException;

  /**
   * Gets a list of remote (external) users only.
   * 
   * @return the list of remote users
   * @throws NeptuneException
   *             on error
   */
  UiUserList listExternalUsers(String userFilterString, int offset, int limit, String sortField, boolean ascending)
      throws NeptuneException;

  /**
   * Get information for a remote user.
   * 
   * @param name
   *            of remote user name
   * @return remote User
   * @throws NeptuneException
   *             on error
   */
  UiUser getExternalUser(String name) throws NeptuneException;

  /**
   * Returns the access token of the current user
   * 
   * @return an instance of String representing the JSON Web Token
   * @throws NeptuneException
   *             on error
   */
  String getAccessToken() throws NeptuneException;

  /**
   * Utility class for simplifying access to the instance of async service.
   */
  public static class Util {
    /**
     * Returns the asynchronous service instance.
     * 
     * @return the asynchronous service instance
     */
    public static UserUiServiceAsync getInstance() {
      // GWT's RPC generator builds the proxy for this interface as the type named with the Async
      // suffix, which is why this cast holds. Callers get the proxy, not a server object.
      return (UserUiServiceAsync) GWT.create(UserUiService.class);
    }
  }
}
