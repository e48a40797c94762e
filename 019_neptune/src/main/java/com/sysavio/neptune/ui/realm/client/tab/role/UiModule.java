/*
 * Serializable client model of an application module, filled through setters after the no-argument
 * constructor that GWT RPC needs, carrying its id, name, display name and the permissions a role
 * can grant on it.
 */
package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * UiModule
 * <p/>
 * 
 *          A module of the application with the permissions that a role can grant on it.
 */
public class UiModule implements IsSerializable {

    private Long id;
    private String name;
    private String displayName;
    /**
     * Null until setPermissions is called; the list is kept as given, not copied.
     */
    private List<UiPermission> permissions;

    public UiModule() {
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<UiPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<UiPermission> permissions) {
        this.permissions = permissions;
    }
}
