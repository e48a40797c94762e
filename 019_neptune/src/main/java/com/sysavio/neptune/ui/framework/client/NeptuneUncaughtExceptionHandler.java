package com.sysavio.neptune.ui.framework.client;

/**
 * Uncaught exception handler interface for widgets. Should be injected as
 * a callback to client widgets such as pollers in order to override the default
 * behavior of GWT.
 *
 */
public interface NeptuneUncaughtExceptionHandler<E extends Throwable> {

    /**
     * Callback to handle exceptions.
     *
     * @param exception Exception to handle.
     *
     */
    void onUncaughtException(E exception);
    
}
