package com.sysavio.neptune.sso.auth;

/**
 * Checks a user's credentials for the single sign-on provider.
 * <p>
 * The implementation is named in neptune.properties under the name of this interface.
 * </p>
 */
public interface IAuthenticationService {

	/**
	 * Authenticates a user.
	 * @param userName : user name entered by the end user.
	 * @param password : password entered by the end user.
	 * @throws AuthenticationException when the credentials are not accepted or cannot be checked.
	 */
	void authenticate(String userName, String password) throws AuthenticationException;
}
