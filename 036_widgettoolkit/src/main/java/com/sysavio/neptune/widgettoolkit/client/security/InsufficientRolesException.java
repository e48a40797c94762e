/*
 * A NeptuneException subtype with no fields, used to tell apart failures caused by missing roles.
 */
package com.sysavio.neptune.widgettoolkit.client.security;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class InsufficientRolesException extends NeptuneException {

    private static final long serialVersionUID = 1L;

}
