/*
 * Supplies one module, "UserManagement", with View, Create, Modify and Delete permissions, as an
 * IModuleProvider. New module and permission objects are built on every call to getModules.
 */
package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provider for the IPermission information defining user management operations.
 */
public class UserModuleProvider implements IModuleProvider {

    @Override
    public Collection<IModule> getModules() {
        ArrayList<IModule> modules = new ArrayList<IModule>();

        // Each permission gets the module name as its third argument, so a query like
        // getUsersWithPermission("UserManagement", "Delete") matches by module and permission
        // name.
        String moduleName = "UserManagement";
        IModule userModule = new BasicModule(moduleName, "User Management");

        userModule.getPermissions().add(new BasicPermission("View", "View", moduleName));
        userModule.getPermissions().add(new BasicPermission("Create", "Create", moduleName));
        userModule.getPermissions().add(new BasicPermission("Modify", "Modify", moduleName));
        userModule.getPermissions().add(new BasicPermission("Delete", "Delete", moduleName));
        modules.add(userModule);

        return modules;
    }

}
