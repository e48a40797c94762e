/*
 * Starts the test server, then reads back the Hazelcast member it joined through the cluster
 * service at the configured cluster path. It checks the member's host and port, the cluster
 * group's name, and that this node holds the master role.
 */
package com.ericsson.cms.neptune.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.Member;
import com.sysavio.neptune.test.NeptuneTestServer;

import org.junit.jupiter.api.Test;

/**
 * The start joins the server to its cluster as install/conf/neptune/cluster.properties configures it.
 */
class ClusterTest {

    @Test
    void startJoinsTheConfiguredClusterAsItsMaster() throws Exception {
        NeptuneTestServer.start();
        IClusterService cluster = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        Member member = cluster.getInstance().getCluster().getLocalMember();
        assertEquals("127.0.0.1", member.getAddress().getHost());
        // Both address parts come from the local member, so they are the values this node bound,
        // not those of a peer.
        assertEquals(5950, member.getAddress().getPort());
        assertEquals("neptune", cluster.getInstance().getConfig().getGroupConfig().getName());
        assertTrue(cluster.isMaster());
    }
}
