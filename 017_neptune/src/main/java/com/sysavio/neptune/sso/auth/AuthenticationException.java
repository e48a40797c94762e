package com.sysavio.neptune.sso.auth;

/**
 * Thrown when a user's credentials are not accepted or cannot be checked.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = -3861024779321806528L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
