package com.ericsson.neptune.componentmgr.service;

import javax.ejb.Local;

/**
 * Interface for a uniform access to all integration components.
 */
@Local
public interface ILicenseAwareComponentSynchronizer extends IComponentSynchronizer {
    
    /**
     * Base on the License information, Transient Components need to be
     * synchronized to Persistent Components. 
     */
    void synchronizeBaseOnLicense();
}
