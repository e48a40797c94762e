package com.sysavio.workflow.driver.internal;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.neptune.actionItems.cache.ServiceRegistry;

/**
 * Finds the services the workflow driver works with.
 */
public final class ServiceLookup {

    private ServiceLookup() {
    }

    /**
     * Looks the service up in the default ServiceRegistry, trying again every interval
     * milliseconds until it is registered or timeout milliseconds have passed.
     *
     * @return the service, or null when none was registered in time
     */
    public static <T> T findService(Class<T> clazz, long timeout, long interval) {
        long deadline = System.currentTimeMillis() + timeout;
        T service = ServiceRegistry.getDefault().lookup(clazz);
        while (service == null && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            service = ServiceRegistry.getDefault().lookup(clazz);
        }
        return service;
    }

    /**
     * The cluster this node belongs to.
     */
    public static IClusterService findClusterService() {
        return Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
    }
}
