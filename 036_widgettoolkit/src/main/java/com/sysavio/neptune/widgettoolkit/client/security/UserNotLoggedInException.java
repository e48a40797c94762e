/*
 * A NeptuneException subtype with no extra state, signalling that no user is logged in.
 */
package com.sysavio.neptune.widgettoolkit.client.security;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class UserNotLoggedInException extends NeptuneException {

	private static final long serialVersionUID = 1L;

}
