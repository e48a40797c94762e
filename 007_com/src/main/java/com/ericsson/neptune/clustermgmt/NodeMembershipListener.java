/*
 * Logs Hazelcast cluster membership changes: each callback writes one info line with the socket
 * address of the member that joined, left or had an attribute changed. The events are only logged
 * and no state is kept.
 */
package com.ericsson.neptune.clustermgmt;

import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

/**
 * ClusterConfigurationService.joinCluster registers one instance of this listener on the cluster;
 * it has no fields, so that one instance serves every event.
 */
public class NodeMembershipListener implements MembershipListener {
    private static final Logger log = Logger.getLogger(NodeMembershipListener.class);

    @Override
    public void memberAdded(MembershipEvent evt) {
        log.info("Member added event received. Member info: " + evt.getMember().getSocketAddress());
    }

    @Override
    public void memberRemoved(MembershipEvent evt) {
        log.info("Member removed event received. Member info: " + evt.getMember().getSocketAddress());

    }

    @Override
    public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
        log.info("Member attribute changed event received. Member info: " + memberAttributeEvent.getMember().getSocketAddress());
    }
}
