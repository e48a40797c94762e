package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Login service interface.
 * 
 */
@RemoteServiceRelativePath("service/loginService")
public interface LoginUiService extends RemoteService {
	/**
	 * Processes login. Results include list of roles assigned to the given
	 * user.
	 * 
	 * @param userName User making the request.
	 * @param password Password.
	 * @throws NeptuneException
	 */
	List<String> login(String userName, String password) 
		throws NeptuneException;
	
	/**
	 * Processes logout.
	 * @throws NeptuneException
	 */
	void logout() throws NeptuneException;
	
	/**
	 * Returns current user's credentials.
	 * @throws NeptuneException
	 */
	Credentials getCredentials() throws NeptuneException;
}
