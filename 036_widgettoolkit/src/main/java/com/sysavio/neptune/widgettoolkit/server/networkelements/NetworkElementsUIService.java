/*
 * Server side of the redundancy-status RPC: it hands each call to the shared manager singleton,
 * which reads the status again only when the cached one is more than a minute old.
 */
package com.sysavio.neptune.widgettoolkit.server.networkelements;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.INetworkElementsUIService;
import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

public class NetworkElementsUIService implements NeptuneRemoteService, INetworkElementsUIService {
	
	@Override
	public String getRelativePath() {
		// Must match the path in the client interface's annotation, or client calls would not
		// reach this service.
		return "service/neptune/INetworkElementsUIService";			
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
	
	/**
	 * Returns the cluster redundancy status. Used by RedundancyStatusButton  
	 * to check the cluster status and display to user
	 * 
	 */
	public NetworkElementStatus getRedundancyStatus() throws NeptuneException 
	{
		return NetworkElementsManager.getInstance().getRedundancyStatus();
	}
}
