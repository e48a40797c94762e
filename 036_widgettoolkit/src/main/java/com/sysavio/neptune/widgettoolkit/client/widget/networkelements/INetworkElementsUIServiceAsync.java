/*
 * Asynchronous counterpart of the redundancy-status RPC service; the status or the failure arrives
 * through the supplied callback.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.networkelements;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

public interface INetworkElementsUIServiceAsync extends RemoteService {
	 
	public void getRedundancyStatus(AsyncCallback<NetworkElementStatus> callback);
}
