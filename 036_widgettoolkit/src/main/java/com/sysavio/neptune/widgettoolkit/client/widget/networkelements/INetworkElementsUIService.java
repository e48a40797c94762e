package com.sysavio.neptune.widgettoolkit.client.widget.networkelements;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * This path must match the one returned by NetworkElementsUIService.getRelativePath, or client
 * calls will not reach the server.
 */
@RemoteServiceRelativePath("service/neptune/INetworkElementsUIService")
public interface INetworkElementsUIService extends RemoteService {

	/**
	 * This method returns the status of the cluster redundancy
	 * 
	 * @return
	 * @throws NeptuneException
	 */
	public NetworkElementStatus getRedundancyStatus() throws NeptuneException;
}
