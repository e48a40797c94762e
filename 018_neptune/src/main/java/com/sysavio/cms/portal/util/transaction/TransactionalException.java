package com.sysavio.cms.portal.util.transaction;

/**
 * Wraps the failure of a {@link Transactional} method; the cause is the failure itself, which
 * the remote service dispatcher unwraps before answering the client.
 */
public class TransactionalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause the failure of the transactional work
     */
    public TransactionalException(Throwable cause) {
        super(cause);
    }
}
