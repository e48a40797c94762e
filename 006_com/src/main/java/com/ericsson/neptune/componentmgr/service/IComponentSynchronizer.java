package com.ericsson.neptune.componentmgr.service;

import com.ericsson.neptune.distributed.component.jaxb.ComponentType;

import java.util.List;

/**
 * Synchronizes the registered components: fetches the registration data each component serves
 * and keeps it for the UI.
 */
public interface IComponentSynchronizer {

    /**
     * Fetches the registration data of every registered component and synchronizes their modules.
     */
    void synchronize();

    /**
     * Fetches the registration data of one component again.
     * 
     * @return true when its registration data was fetched
     */
    boolean updateRegistration(String componentName);

    /**
     * @return the registration data of the components that answered, sorted by display name
     */
    List<ComponentType> getComponentRegistrationData();

    /**
     * Forgets the registration data of the named components.
     */
    void deleteComponentRegistrationData(List<String> componentNames);
}
