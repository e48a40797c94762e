/*
 * Serializable reply of listRoles: roles holds the roles returned for one request, while total is
 * a separate count that RoleTableProvider passes to the page feature as the record count, so it
 * can exceed the list's size.
 */
package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * UiRoleList
 * <p/>
 * 
 *          Bean to hold lists of Roles
 */
public class UiRoleList implements IsSerializable {

    private List<UiRole> roles;
    private int total;

    public UiRoleList() {
    }

    public UiRoleList(List<UiRole> roles, int total) {
        this.roles = roles;
        this.total = total;
    }

    public void setRoles(List<UiRole> roles) {
        this.roles = roles;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<UiRole> getRoles() {
        return roles;
    }

    public int getTotal() {
        return total;
    }
}
