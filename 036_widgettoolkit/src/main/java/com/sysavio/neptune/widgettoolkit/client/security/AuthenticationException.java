/*
 * A NeptuneException subtype with no extra state, so authentication failures can be caught on
 * their own.
 */
package com.sysavio.neptune.widgettoolkit.client.security;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class AuthenticationException extends NeptuneException {

	private static final long serialVersionUID = 1L;

}
