/*
 * Receives settings change messages from the cluster topic and makes the local SettingsCache
 * reload the named group from the settings service. Messages with a blank group path or no sender
 * are dropped. A message whose sender equals this node's own socket address is skipped, because
 * this node published it.
 */
package com.sysavio.neptune.settings.cache;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SettingsMessageListener  implements MessageListener<SettingsChangeHazelcastMessage> {
   
    private static final Logger logger = Logger.getLogger(SettingsMessageListener.class);
    
    private IClusterService clusterService;
    
    private SettingsCache settingsCache;
       
    public SettingsMessageListener  (IClusterService clusterService, SettingsCache settingsCache) {
        this.clusterService = clusterService;
        this.settingsCache = settingsCache;
    }
    
        
    @Override
    public void onMessage(Message<SettingsChangeHazelcastMessage> message) {
        SettingsChangeHazelcastMessage msg = (SettingsChangeHazelcastMessage) message.getMessageObject();
        // Any failure here, including the reload through the settings service, is logged and not
        // rethrown, so one bad message does not propagate out of the listener.
        try {
            if (StringUtils.isBlank(msg.getGroupPath()) || msg.getSender() == null) {
                return;
            }
            
            logger.debug("SettingsChangeHazelcastMessage received - Msg:"+msg.getGroupPath()+":"+msg.getSender().getHostName());
            
            if (clusterService.getLocalMember().getSocketAddress().equals(msg.getSender())) {
                    return; //sender == receiver - we've catched our own message, other nodes will do the job...                    
            }
            
            settingsCache.updateGroup(msg.getGroupPath());
        } catch (Throwable t) {
            logger.error("Failed to update local cache", t);
        }
    }

}
