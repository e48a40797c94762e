/*
 * Unchecked exception that only wraps a given cause, so callers need not declare it.
 */
package com.sysavio.neptune.i18n.service.exception;

public class GeneralResourceException extends RuntimeException {

	private static final long serialVersionUID = -7636513838377284808L;
	public GeneralResourceException(Throwable t) {
		super(t);
	}

}
