/*
 * Declares a fixed authorization module named ComponentManagement with four permissions: View,
 * Create, Modify and Delete. Every call builds a new list holding that single module.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provider for the IPermission information defining component management operations.
 */
public class ComponentModuleProvider implements IModuleProvider {

    @Override
    public Collection<IModule> getModules() {
        ArrayList<IModule> modules = new ArrayList<IModule>();

        String moduleName = "ComponentManagement";
        IModule componentModule = new BasicModule(moduleName, "Component Management");

        // Each permission uses the same string as name and display name, and its third argument
        // ties it back to the module by name.
        componentModule.getPermissions().add(new BasicPermission("View", "View", moduleName));
        componentModule.getPermissions().add(new BasicPermission("Create", "Create", moduleName));
        componentModule.getPermissions().add(new BasicPermission("Modify", "Modify", moduleName));
        componentModule.getPermissions().add(new BasicPermission("Delete", "Delete", moduleName));
        modules.add(componentModule);

        return modules;
    }

}
