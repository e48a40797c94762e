package com.sysavio.neptune.widgettoolkit.server.networkelements;

import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;
import com.sysavio.neptune.widgettoolkit.server.networkelements.dao.NetworkElementsDAO;

/**
 * This class is in charge to reads the cluster statistics on the file system.
 *
 */
public class NetworkElementsManager {

	/**
	 * A single shared instance serves every RPC call, so the status file is read at most about
	 * once per minute however many clients poll.
	 */
	private static final NetworkElementsManager instance = new NetworkElementsManager();
	
	protected long lastRefresh = 0;
	public static final long DEFAULT_REFRESH_FREQUENCY = 60000;
	protected long refreshFrequency = 0;
	protected NetworkElementStatus redundancyStatus;
	
	private NetworkElementsManager() {
		
	}
	
	public static NetworkElementsManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Returns the cluster redundancy status. Used by RedundancyStatusButton to
	 * check the cluster status and display to user
	 * 
	 * @return 
	 */
	public synchronized NetworkElementStatus getRedundancyStatus() 
	{
		fetchData();
		return redundancyStatus;
	}

	
	/**
	 * Calls the refreshData and sets the time to check the next refresh.
	 */
	protected void fetchData()
	{
		// lastRefresh starts at 0, so the first call always reads the file. After that, a cached
		// status up to 60000 ms old is returned.
		if ((System.currentTimeMillis() - lastRefresh) > DEFAULT_REFRESH_FREQUENCY) 
		{									
			refreshData();
			// The timestamp is taken after the read, so the next window is counted from when the
			// read finished.
			lastRefresh = System.currentTimeMillis();
		}		
	}
	
	/**
	 * Reads the cluster redundancy status through the DAO.
	 */
	protected void refreshData()
	{
		NetworkElementsDAO dao = new NetworkElementsDAO();
		redundancyStatus = dao.getRedundancyStatus();				
	}
}
