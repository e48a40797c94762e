/*
 * getCurrentTime hands its ServerTime result, or a failure, to the given callback instead of
 * returning it.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Async counterpart to {@link IServerTimeService}
 * @see IServerTimeService
 */

public interface IServerTimeServiceAsync extends RemoteService {
    void getCurrentTime(AsyncCallback<ServerTime> callback);
}
