package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The Interface EnvironmentInfoProviderServiceAsync is used to provide asynchronous callback for getting
 * environment information.
 *
 */
public interface EnvironmentInfoProviderServiceAsync {
    
    /**
     * Asynchronous method to get environment name and information.
     *
     * @param callback the callback implementation, should execute the call back functionality.
     */
    void getEnvironmentNameText(AsyncCallback<String> callback);
}
