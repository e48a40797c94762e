package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * UiRole
 * <p/>
 * 
 *          Client side model of a role. Roles compare equal by id (see {@link EntityWithId}), so a
 *          role sent by the client matches the stored one.
 */
public class UiRole extends EntityWithId<UiRole> implements IsSerializable {

    private Long id;
    private String name;
    private String description;
    /**
     * Number of users holding the role, as counted by the server.
     */
    private Integer userCount;
    /**
     * Ids of the permissions granted by the role. Never null, so a new role starts without any.
     */
    private Collection<Long> permissionIds = new ArrayList<Long>();
    /**
     * The administrator role is shown read-only.
     */
    private boolean administratorRole;

    /**
     * GWT RPC needs this no-argument constructor. A new role has no id, so its key has no value.
     */
    public UiRole() {
    }

    /**
     * The key is built from the current id on every call.
     */
    public UiRoleKey getKey() {
        return new UiRoleKey(id);
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Collection<Long> getPermissionIds() {
        return permissionIds;
    }

    public void setPermissionIds(Collection<Long> permissionIds) {
        this.permissionIds = permissionIds;
    }

    public boolean isAdministratorRole() {
        return administratorRole;
    }

    public void setAdministratorRole(boolean administratorRole) {
        this.administratorRole = administratorRole;
    }
}
