/*
 * Keeps one process-wide, time-cached view of business continuance status. The application server
 * cluster redundancy and node list come from NetworkElementsDAO scripts, and database cluster
 * nodes come from the entity manager. Reads go through fetchData, which calls refreshData once
 * more than 60 seconds have passed since the last refresh. A refresh logs node status changes
 * against the previous list and then swaps in the new one. setEntityManager must run before the
 * first refresh, because the database queries use it.
 */
package com.sysavio.neptune.networkmanagement.ejb;

import com.sysavio.neptune.networkelements.entity.CMSRedundancyStatus;
import com.sysavio.neptune.networkelements.entity.DbClusterInstance;
import com.sysavio.neptune.networkelements.entity.NetworkElement;
import com.sysavio.neptune.networkmanagement.ejb.dao.NetworkElementsDAO;
import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class NetworkElementsManager {
    private static final String DB_CLUSTER_PRESENT_SQL_QUERY = "select value  from v$parameter where name = 'cluster_database'";
	private static final Logger logger = Logger.getLogger( NetworkElementsManager.class );	

	private static final NetworkElementsManager instance = new NetworkElementsManager();
	
	/**
	 * Time in milliseconds of the last completed refresh; starting at zero makes the first read
	 * always refresh.
	 */
	protected long lastRefresh = 0;
	
	public static final long DEFAULT_REFRESH_FREQUENCY = 60000; //default to 1 minute
	protected long refreshFrequency = 0;
	
	protected CMSRedundancyStatus redundancyStatus;
	private List<NetworkElement> clusterElements = new ArrayList<NetworkElement>();
	protected EntityManager entityManager;

    private Boolean isDbClusterPresent;

	private NetworkElementsManager(){}
	public static NetworkElementsManager getInstance(){
		return instance;
	}
	
	public synchronized CMSRedundancyStatus getRedundancyStatus(){
		fetchData();
		return redundancyStatus;
	}
	
	/**
	 * Returns the cached list itself; a refresh replaces the reference instead of changing the old
	 * list.
	 */
	public synchronized List<NetworkElement> getClusterElementsStatus(){
		fetchData();
		return clusterElements;
	}

    /**
     * Returns the status of the db cluster nodes including the details: ip address, database role, db instance status, db instance name.
     *
     * @return status of the db cluster nodes
     */
    protected List<NetworkElement> fetchDatabaseClusterInstances() {
        // Writes the database cluster status into redundancyStatus, so it relies on refreshData
        // having created a fresh one first.
        List<NetworkElement> databaseElements = new ArrayList<NetworkElement>();
        // Presence is checked once and cached, so a setup without a database cluster never runs
        // the named query.
        if (isDbClusterPresent()) {
            Query query = entityManager.createNamedQuery("DbClusterInstance.FindAll");
            List<DbClusterInstance> dbs = query.getResultList();
            if (clusterElements == null) {
                clusterElements = new ArrayList<NetworkElement>();
            }
            // Set the default status to active
            redundancyStatus.setDatabaseClusterStatus(NetworkElementStatus.ACTIVE);
            // Any single failed instance marks the whole database cluster FAILED: two instances
            // with one failed yield FAILED, and an empty result stays ACTIVE.
            for (DbClusterInstance db : dbs) {
                NetworkElement ne = new NetworkElement();
                ne.setIp(db.getIpAddress());
                ne.setMode(db.getDatabaseRole());
                ne.setName(db.getDbInstanceName());
                ne.setStatus(NetworkElementStatus.valueOf(db.getDbStatus()));
                if (ne.getStatus().isFailed()) {
                    redundancyStatus.setDatabaseClusterStatus(NetworkElementStatus.FAILED);
                }
                databaseElements.add(ne);
            }
        } else {
            // no database cluster present
            redundancyStatus.setDatabaseClusterStatus(NetworkElementStatus.ACTIVE);
        }
        return databaseElements;
    }

    private void logNodeStatusChange(List<NetworkElement> genericNodes, List<NetworkElement> databaseNodes){
    	if (logger.isInfoEnabled()) {
    		Map<String, NetworkElement> previousStatusMap = new HashMap<String, NetworkElement>(clusterElements.size());
    		for (NetworkElement previous:clusterElements) {
    			previousStatusMap.put(previous.getName(), previous);
    		}
    		for (NetworkElement current: genericNodes) {
    			NetworkElement previous = previousStatusMap.get(current.getName());
    			// Application server nodes are logged when they are new or when their status
    			// differs from the previous refresh.
    			if ((previous == null) || ((previous != null) && !previous.getStatus().equals(current.getStatus()))) {
    				logger.info("Business continuance status change: node " + current.getName() + " status change to "  + current.getStatus()); 
    			}
    		}

            for (NetworkElement current: databaseNodes) {
                NetworkElement previous = previousStatusMap.get(current.getName());
                // Database nodes are logged only when they existed before and their status
                // changed; first appearances are skipped.
                if (!((previous != null) && !previous.getStatus().equals(current.getStatus()))) {
                    continue;
                }
                // A status that is neither active nor failed is logged with an empty status word.
                String statusStr = "";
                if (current.getStatus().isActive()) {
                    statusStr = "RECOVERED";
                } else if (current.getStatus().isFailed()) {
                    statusStr = "FAILED";
                }

                logger.info("Business continuance status change: database cluster node " + current.getName() + " status change to "  + statusStr);
            }
    	}
    }

    private boolean isDbClusterPresent() {
        if (isDbClusterPresent == null) {
            Query nativeQuery = entityManager.createNativeQuery(DB_CLUSTER_PRESENT_SQL_QUERY);
            // Boolean.valueOf is true only for "true", ignoring case; any other value, including
            // null, caches false.
            String result = (String) nativeQuery.getSingleResult();
            isDbClusterPresent = Boolean.valueOf(result);
            if (!isDbClusterPresent) {
                logger.warn("Database cluster not present on current setup.");
            }
        }
        return isDbClusterPresent;
    }

	protected void fetchData(){
		//refresh CMS status when requested, at most once per refresh interval.
		if(System.currentTimeMillis() - lastRefresh > DEFAULT_REFRESH_FREQUENCY){
			synchronized(this){
				// Rechecked under the lock so threads that waited for a running refresh do not
				// refresh again. With lastRefresh 100000 and now 160001 the difference is 60001,
				// over the limit, so it refreshes; at 160000 exactly it does not.
				if(System.currentTimeMillis() - lastRefresh > DEFAULT_REFRESH_FREQUENCY)
					refreshData();
			}
		}
	}
	
	protected void refreshData(){
		NetworkElementsDAO dao = new NetworkElementsDAO();
		// A fresh status object is built before fetchDatabaseClusterInstances, which writes the
		// database cluster status into it.
		redundancyStatus = new CMSRedundancyStatus();
		redundancyStatus.setAppServerClusterStatus(dao.getRedundancyStatus());
		List<NetworkElement> updatedElements = dao.getClusterElementsStatus();
        List<NetworkElement> updatedDbElements = fetchDatabaseClusterInstances();
		// Logging runs before clusterElements is replaced, because it compares against the
		// previous list.
		logNodeStatusChange(updatedElements, updatedDbElements);
        updatedElements.addAll(updatedDbElements);
		clusterElements = updatedElements;
		// Set last, so a refresh that throws leaves the timestamp unchanged and the next read
		// retries.
		lastRefresh = System.currentTimeMillis();
	}

	/**
	 * Runs the failover script without refreshing the cache; the new state shows once the interval
	 * expires.
	 */
	public Boolean failOverNow(){
		NetworkElementsDAO dao = new NetworkElementsDAO();
		return dao.failOverNow();
	}

	public void switchAutoFailOverPreference(){
		NetworkElementsDAO dao = new NetworkElementsDAO();
		dao.switchAutoFailOverPreference();
		// Refreshes at once, ignoring the interval, so the next read reflects the switched
		// preference.
		synchronized(this){
			refreshData();
		}
	}

	public void setEntityManager( EntityManager entityManager ){
		this.entityManager = entityManager;
	}
}
