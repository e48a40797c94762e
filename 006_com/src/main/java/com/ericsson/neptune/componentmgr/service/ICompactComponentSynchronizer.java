package com.ericsson.neptune.componentmgr.service;

import com.sysavio.neptune.realm.persist.Component;

import java.util.List;

/**
 * Interface for a uniform access to all integration components.
 */
public interface ICompactComponentSynchronizer {
    
    /**
     * Method that retrieves the logically grouped relevant to
     * synchronization loop data and composes it into a Component object.
     * 
     * @return a logical data modelling complete entity
     */
    Component createComponentRegistrationData();
    
    /**
     * Returns the name of the third party integration component (shall be globally unique).
     */
    String getComponentName();
    
    /**
     * This method determines if a component is licensed or not.
     */
    boolean isLicensed();
    
    /**
     * Method that determines if an integration component is unknown to the Neptune system,
     * based on the component name.
     * 
     * @param registeredComponents list of registered components
     * @return true if the component is new, false otherwise
     */
    Boolean isNewCompactComponent(List<String> registeredComponents);
    
    /**
     * Checks that the component is the same as the one deployed.
     */
    void checkDeployedPackage();
}
