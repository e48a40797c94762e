/*
 * Wraps one embedded Hazelcast member. The constructor starts it, the accessors read cluster state
 * through that instance, and stop shuts it down. After stop, getInstance still returns the
 * shut-down instance rather than null.
 */
package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * An embedded Hazelcast member started from a member config.
 */
public class ClusterService implements IClusterService {

    private static final Logger LOGGER = Logger.getLogger(ClusterService.class);

    private final HazelcastInstance instance;

    /**
     * Starts a member with the given config and joins its cluster.
     */
    public ClusterService(Config config) {
        instance = Hazelcast.newHazelcastInstance(config);
        LOGGER.info("Joined cluster '" + config.getGroupConfig().getName() + "' as "
                + instance.getCluster().getLocalMember().getSocketAddress());
    }

    @Override
    public HazelcastInstance getInstance() {
        return instance;
    }

    @Override
    public boolean isMaster() {
        // Hazelcast lists members oldest first.
        Iterator<Member> members = instance.getCluster().getMembers().iterator();
        // The master is the first listed member. An empty member list gives false rather than an
        // exception.
        return members.hasNext() && members.next().localMember();
    }

    @Override
    public Member getLocalMember() {
        return instance.getCluster().getLocalMember();
    }

    @Override
    public int getPartitionId(Object key) {
        // The partition service maps the key to its owning partition. Equal keys always give the
        // same id.
        return instance.getPartitionService().getPartition(key).getPartitionId();
    }

    @Override
    public void stop() {
        instance.shutdown();
    }
}
