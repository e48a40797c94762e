package com.sysavio.workflow.message.producer;

import java.util.List;

/**
 * Routes the messages of some components to the bypass queue instead of the main work order queue.
 */
public interface IWorkOrderByPassingExchangeRebindingService {
    /**
     * Binds the given components to the bypass queue and all others to the main queue.
     */
    public void updateExchangeBinding(List<ComponentType> components);
}
