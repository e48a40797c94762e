package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Asynchronous version of the LoginUiService interface.
 * 
 */
public interface LoginUiServiceAsync {
	/**
	 * Processes login. Result is list of roles assigned to the given
	 * user.
	 * 
	 * @param userName Username submitted for authentication
	 * @param password User's password.
	 */
	void login(String userName, String password, AsyncCallback<List<String>> callback);
	
	/**
	 * Processes logout.
	 */
	void logout(AsyncCallback<?> callback);

	/**
	 * Returns current user's credentials.
	 */
	void getCredentials(AsyncCallback<Credentials> callback);
}
