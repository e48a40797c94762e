/*
 * Describes the role management module through IModuleProvider: a single module named
 * RoleManagement with four permissions, View, Create, Modify and Delete, each tied to that module
 * name. A new collection and new objects are built on every call, so callers may change them
 * without affecting later calls.
 */
package com.sysavio.neptune.rolemgmt.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;

public class RoleModuleProvider implements IModuleProvider {

    @Override
    public Collection<IModule> getModules() {
        ArrayList<IModule> modules = new ArrayList<IModule>();
        String moduleName = "RoleManagement";
        IModule userModule = new BasicModule (moduleName, "Role Management");
        userModule.getPermissions().add(new BasicPermission("View", "View", moduleName));
        userModule.getPermissions().add(new BasicPermission("Create", "Create", moduleName));
        userModule.getPermissions().add(new BasicPermission("Modify", "Modify", moduleName));
        userModule.getPermissions().add(new BasicPermission("Delete", "Delete", moduleName));
        modules.add(userModule);
        return modules;
    }
    
}
