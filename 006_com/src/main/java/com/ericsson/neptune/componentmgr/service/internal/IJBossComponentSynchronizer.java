package com.ericsson.neptune.componentmgr.service.internal;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;

/**
 * The component synchronizer service that starts with the server and synchronizes the components
 * from then on.
 */
public interface IJBossComponentSynchronizer extends IComponentSynchronizer {

    /**
     * Starts synchronizing the components.
     */
    void start() throws Exception;

    /**
     * Stops synchronizing the components.
     */
    void stop();
}
