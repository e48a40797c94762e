package com.ericsson.neptune.clustermgmt.service;

/**
 * Constants of the Neptune cluster.
 */
public final class ClusterConstant {

    /**
     * Cluster properties file of the Neptune cluster, read by
     * {@link com.ericsson.cms.neptune.cluster.Cluster#getService(String)}.
     */
    public static final String CLUSTER_CONFIG_PATH = "/opt/sysavio/cms/conf/neptune/cluster.properties";

    private ClusterConstant() {
    }
}
