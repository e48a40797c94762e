package com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * RemoteService for getting the server time.
 * @see IServerTimeServiceAsync
 */
@RemoteServiceRelativePath("service/neptune/IServerTimeService")
public interface IServerTimeService extends RemoteService {
    
    /**
     * Returns the server time.
     */
    ServerTime getCurrentTime() throws NeptuneException;
}
