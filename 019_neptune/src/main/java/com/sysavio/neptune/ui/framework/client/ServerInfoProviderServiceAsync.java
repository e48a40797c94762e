package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous counterpart of {@link ServerInfoProviderService}
 *
 */
public interface ServerInfoProviderServiceAsync {

    /**
     * Retrieves a set of values used to describe a server host instance.
     *
     * @param callback
     *            the callback AsyncCallback
     */
    void getInfo(final AsyncCallback<ServerInfo> callback);

}
