package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

/**
 * A running member of a Hazelcast cluster, as handed out by
 * {@link com.ericsson.cms.neptune.cluster.Cluster#getService(String)}.
 */
public interface IClusterService {

    /**
     * @return the Hazelcast instance of this member
     */
    HazelcastInstance getInstance();

    /**
     * The master is the oldest member of the cluster.
     * 
     * @return true when this member is the master of its cluster
     */
    boolean isMaster();

    /**
     * @return this member
     */
    Member getLocalMember();

    /**
     * @return the id of the partition that owns the given key
     */
    int getPartitionId(Object key);

    /**
     * Leaves the cluster and shuts this member down.
     */
    void stop();
}
