/*
 * Unchecked exception that only wraps a cause, with no added message.
 */
package com.sysavio.neptune.i18n.service.exception;

public class InitResourceFailedException extends RuntimeException {
	public InitResourceFailedException(Throwable t) {
		super(t);
	}
}
