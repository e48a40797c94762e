package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * UiPermission
 * <p/>
 * 
 *          A permission of a module, such as View or Create.
 */
public class UiPermission implements IsSerializable {

    private Long id;
    /**
     * The plain operation name, e.g. "View"; the module name is not part of it.
     */
    private String name;
    private String displayName;
    /**
     * Position of the permission among the permissions of its module.
     */
    private int order;

    /**
     * GWT RPC needs this no-argument constructor.
     */
    public UiPermission() {
    }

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
