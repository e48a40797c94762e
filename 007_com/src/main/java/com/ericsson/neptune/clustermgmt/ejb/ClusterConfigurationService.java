/*
 * A startup singleton EJB that joins a Hazelcast cluster when the container creates it and leaves
 * the cluster when the container destroys it. create calls joinCluster, which gets the cluster
 * service for the configured path from Cluster.getService and registers a NodeMembershipListener
 * on it. leaveCluster stops that same service. Local callers reach the running service and its
 * Hazelcast instance through the getters, which are only meaningful after create has succeeded.
 * Concurrency is bean-managed, so the container does not lock these calls; clusterService is
 * written only during creation.
 */
package com.ericsson.neptune.clustermgmt.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.NodeMembershipListener;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.neptune.clustermgmt.service.IClusterConfigurationService;
import com.hazelcast.core.HazelcastInstance;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

@Startup
@Singleton(name="Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IClusterConfigurationService.class)
public class ClusterConfigurationService implements IClusterConfigurationService {
    private static final Logger log = Logger.getLogger(ClusterConfigurationService.class);
    /**
     * Set once by joinCluster and read by every other method; it stays null if joinCluster failed
     * before assigning it.
     */
    private IClusterService clusterService;

    @PostConstruct
    public void create()
    {
        joinCluster();
    }

    @PreDestroy
    public void destroy()
    {
        leaveCluster();
    }

    private void joinCluster(){
        try {
            log.info("Initializing Hazelcast...");

            clusterService = getClusterService(ClusterConstant.CLUSTER_CONFIG_PATH);
            clusterService.getInstance().getCluster().addMembershipListener(new NodeMembershipListener());


            log.info("Hazelcast has been initialized.");
        } catch (Exception e) {
            log.error("Can not join cluster", e);

            // Rethrowing as an unchecked exception makes the @PostConstruct fail, so the container
            // does not put the bean into service without a cluster.
            throw new IllegalStateException("cannot start Hazelcast", e);
        }
    }

    /**
     * Protected, so a subclass can override where the cluster service comes from.
     */
    protected IClusterService getClusterService(String path) {
        return Cluster.getService(path);
    }

    private void leaveCluster(){
        log.info("Leaving Hazelcast cluster");

        // Stops the same service that joinCluster obtained, which ends this node's membership.
        clusterService.stop();

        log.info("Left Hazelcast cluster");
    }

    public HazelcastInstance getHazelcastInstance() {
        return clusterService.getInstance();
    }

    @Override
    public IClusterService getClusterService() {
        return clusterService;
    }
}
