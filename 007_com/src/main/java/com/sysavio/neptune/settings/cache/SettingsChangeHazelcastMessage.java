/*
 * Serializable payload for the settings update topic, carrying the changed group path and the
 * socket address of the publishing node so that receivers can ignore their own messages.
 */
package com.sysavio.neptune.settings.cache;

import java.io.Serializable;
import java.net.InetSocketAddress;

public class SettingsChangeHazelcastMessage  implements Serializable {
    
    private static final long serialVersionUID = -2307601678864772831L;

    private InetSocketAddress sender;
    
    private String groupPath;
    
    public InetSocketAddress getSender() {
        return sender;
    }

    public String getGroupPath () {
        return groupPath;
    }

    public void setSender(InetSocketAddress sender) {
        this.sender = sender;
    }

    public void setGroupPath (String groupPath) {
        this.groupPath = groupPath;
    }
}
