/*
 * Serializable holder for one batch of users passed between client and server: the user list plus
 * a total count. Total is set on its own and is not derived from the list size.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * Import/Export wrapper for list of UiUser data objects.
 */
public class UiUserList implements IsSerializable {
    
    private List<UiUser> users;
    
    private int total;
    
    /**
     * GWT RPC needs a no-argument constructor to rebuild the object; users stays null and total
     * zero until set.
     */
    public UiUserList() {
        
    }
    
    public UiUserList(List<UiUser> users, int total) {
        this.users = users;
        this.total = total;
    }
    
    public void setUsers(List<UiUser> users) {
        this.users = users;
    }
    
    public void setTotal(int total) {
        this.total = total;
    }
    
    public List<UiUser> getUsers() {
        return users;
    }
    
    public int getTotal() {
        return total;
    }

}
