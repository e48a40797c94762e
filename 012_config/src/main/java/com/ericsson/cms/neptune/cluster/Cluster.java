package com.ericsson.cms.neptune.cluster;

import com.ericsson.cms.neptune.cluster.config.ConfigBuilder;
import com.ericsson.cms.neptune.cluster.service.ClusterService;
import com.ericsson.cms.neptune.cluster.service.IClusterService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Hands out one cluster member per cluster configuration file in this JVM. The member is started
 * on the first request for its file, from the config that {@link ConfigBuilder} builds out of
 * that file.
 */
public final class Cluster {

    private static final Logger LOGGER = Logger.getLogger(Cluster.class);

    private static final Map<String, IClusterService> services = new HashMap<String, IClusterService>();

    private Cluster() {
    }

    /**
     * Returns the member configured by the given cluster properties file, starting it when it is
     * not running yet.
     * 
     * @throws IllegalStateException when the config cannot be read
     */
    public static synchronized IClusterService getService(String configPath) {
        IClusterService service = services.get(configPath);
        if (service == null || !service.getInstance().getLifecycleService().isRunning()) {
            LOGGER.info("Starting cluster member configured by " + configPath);
            try {
                service = new ClusterService(new ConfigBuilder(configPath).build());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read cluster configuration " + configPath, e);
            }
            services.put(configPath, service);
        }
        return service;
    }
}
