/*
 * Local EJB service that exposes business continuance status and failover actions by delegating to
 * the shared NetworkElementsManager singleton, handing it this bean's persistence context on every
 * call. It also answers whether High Availability is licensed, reading the license property once
 * and caching the answer for the whole class.
 */
package com.sysavio.neptune.networkmanagement.ejb;

import com.sysavio.neptune.configuration.service.ILifecycleConfigurationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.networkelements.entity.CMSRedundancyStatus;
import com.sysavio.neptune.networkelements.entity.NetworkElement;
import com.sysavio.neptune.networkelements.service.INetworkElementsService;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.ejb3.annotation.Service;

/**
 * The Business Continuance {@link com.sysavio.neptune.networkelements.service.INetworkElementsService} 
 * bean.
 */
@Service(objectName = "Neptune:service=com.sysavio.neptune.networkelements.service.INetworkElementsService")
@Local(INetworkElementsService.class)
public class NetworkElementsService implements INetworkElementsService, ILifecycleConfigurationService {
    private static final String HA_LICENSE = "HALicense";

    @EJB private ILicenseManager neptuneLicenseManager;
    @PersistenceContext( unitName = "NeptuneRealm") private EntityManager entityManager;

    /**
     * Static, so the cached answer is shared by all bean instances and read from the license
     * manager at most once per class load; null means it has not been looked up yet.
     */
    private static Boolean isHighAvailabilityModuleLicensed = null;


    public NetworkElementsService() {
	}

	@Override
	public void start() throws Exception {} //nothing to start
	
	/**
	 * The singleton receives this bean's entity manager before each use, so whichever bean called
	 * last supplies the one the next refresh uses.
	 */
	private NetworkElementsManager getNetworkElementsManager(){
		NetworkElementsManager manager = NetworkElementsManager.getInstance();
		manager.setEntityManager( entityManager );
		return manager;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.neptune.networkelements.service.INetworkElementsService#getRedundancyStatus()
	 */
	public CMSRedundancyStatus getRedundancyStatus(){
		return getNetworkElementsManager().getRedundancyStatus();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.neptune.networkelements.service.INetworkElementsService#getClusterElementsStatus()
	 */
	public List<NetworkElement> getClusterElementsStatus(){
		return getNetworkElementsManager().getClusterElementsStatus();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.neptune.networkelements.service.INetworkElementsService#failOverNow()
	 */
	public Boolean failOverNow(){
		// Returns the DAO result, which is true only when the failover script exited with code 0.
		return getNetworkElementsManager().failOverNow();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.neptune.networkelements.service.INetworkElementsService#switchAutoFailOverPreference()
	 */
	public void switchAutoFailOverPreference(){
		getNetworkElementsManager().switchAutoFailOverPreference();
	}

	/**
	 * Checks the license for the High Availability property. The result is cached after
	 * the first lookup; a missing, empty or invalid license yields false.
	 * 
	 * @return boolean value representing whether the current licensed version of product includes High Availability.
	 */
    @Override
    public Boolean isHighAvailabilityModuleLicensed() {
        if (isHighAvailabilityModuleLicensed == null) {
            try {
                // Boolean.parseBoolean gives true only for "true", ignoring case; for example
                // "yes" or "1" caches false.
                String value = neptuneLicenseManager.getProperty(HA_LICENSE);
                if (value != null && !value.trim().isEmpty()) {
                    isHighAvailabilityModuleLicensed = Boolean.parseBoolean(value);
                } else {
                    isHighAvailabilityModuleLicensed = false;
                }
            } catch (InvalidLicenseException e) {
                // An invalid license is cached as false too, so a later license change is not
                // picked up until the class is loaded again.
                isHighAvailabilityModuleLicensed = false;
            }
        }
        return isHighAvailabilityModuleLicensed;
    }
}
