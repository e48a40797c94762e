package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The framework service that supplies information about the server.
 *
 */
@RemoteServiceRelativePath("service/serverInfoProviderService")
public interface ServerInfoProviderService extends RemoteService {

    /**
     * Retrieves a set of values used to describe a server host instance.
     *
     * @return a node representing information about this host instance.
     * @throws NeptuneException
     *            if an error occurs
     */
    ServerInfo getInfo() throws NeptuneException;

}
