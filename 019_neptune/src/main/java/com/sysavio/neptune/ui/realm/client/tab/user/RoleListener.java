package com.sysavio.neptune.ui.realm.client.tab.user;

import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;

/**
 * Listener for role changes in role list tab.
 */
public interface RoleListener { 
    
    /**
     * Each kind of change has its own callback, and each receives the role concerned.
     */
    void roleAdded(UiRole role);
    
    void roleUpdated(UiRole role);
    
    void roleDeleted(UiRole role);

}
