/*
 * Serializable holder for GWT RPC that pairs one UiRole with its list of UiModule objects; the
 * empty constructor serves serialization, and after construction only the module list has a
 * setter.
 */
package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * UiRoleDetails
 * <p/>
 * 
 */
public class UiRoleDetails implements IsSerializable {

    private UiRole role;
    private List<UiModule> modules;

    public UiRoleDetails() {
    }

    public UiRoleDetails(UiRole role, List<UiModule> modules) {
        this.role = role;
        this.modules = modules;
    }

    public List<UiModule> getModules() {
        return modules;
    }

    public void setModules(List<UiModule> modules) {
        this.modules = modules;
    }

    public UiRole getRole() {
        return role;
    }

}
