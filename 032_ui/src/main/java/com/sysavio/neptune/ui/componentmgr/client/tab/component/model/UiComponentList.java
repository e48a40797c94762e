/*
 * Serializable RPC result that pairs a list of components with a separate int total, so the count
 * is carried independently of the list's size.
 */
package com.sysavio.neptune.ui.componentmgr.client.tab.component.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UiComponentList implements IsSerializable {
    private List<UiComponent> components;
    private int total;

    public UiComponentList() {
        // Needed for GWT serialization
    }

    /**
     * Stores the given list reference as is; later changes to that list show through
     * getComponents.
     */
    public UiComponentList(List<UiComponent> components, final int total) {
        this.components = components;
        this.total = total;
    }

    public void setComponents(final List<UiComponent> components) {
        this.components = components;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    public List<UiComponent> getComponents() {
        return components;
    }

    public int getTotal() {
        return total;
    }
}
