/*
 * Checks that the current user holds every requested role, using the NeptuneSecurity held by the
 * NeptuneApplication singleton.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class ClientAuthorizationManager {

	private ClientAuthorizationManager() {}
	
	public static boolean isAuthorized(String... permissions) {
		NeptuneSecurity security = getSecurity();
		if (security == null) {
			return false;
		}
		
		// Every role must match, so ("admin", "editor") fails if either is missing, while an empty
		// list passes whenever security exists.
		for (String permission : permissions) {
			if (!security.isUserInRole(permission)) {
				return false;
			}
		}
		
		return true;
	}

	public static NeptuneSecurity getSecurity() {
		return NeptuneApplication.getApplication().getSecurity();
	}

}
