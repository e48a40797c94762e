/*
 * Exposes the current user's name and a check for membership in a role.
 */
package com.sysavio.neptune.widgettoolkit.client.security;

public interface NeptuneSecurity {

	public String getUsername();
	public boolean isUserInRole(String role);
	
}
