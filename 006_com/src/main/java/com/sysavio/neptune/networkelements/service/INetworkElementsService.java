/*
 * Declares operations to read cluster redundancy and element status, trigger a failover, toggle
 * automatic failover and check the high-availability licence.
 */
package com.sysavio.neptune.networkelements.service;

import com.sysavio.neptune.networkelements.entity.CMSRedundancyStatus;
import com.sysavio.neptune.networkelements.entity.NetworkElement;

import java.util.List;

public interface INetworkElementsService {

    /**
     * Uses the domain:key=value form of a JMX object name.
     */
    String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.networkelements.service.INetworkElementsService";

    CMSRedundancyStatus getRedundancyStatus();


    List<NetworkElement> getClusterElementsStatus();


    Boolean failOverNow();


    void switchAutoFailOverPreference();


    Boolean isHighAvailabilityModuleLicensed();

}
