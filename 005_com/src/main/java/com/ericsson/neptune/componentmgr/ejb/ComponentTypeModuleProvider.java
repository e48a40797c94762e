/*
 * Builds authorization modules from a remote component's registration data. It walks the menu tree
 * recursively and then the portlets, and turns each required moduleName/permissionName pair into a
 * module holding permissions. Modules are keyed by name, so pairs that share a module name merge
 * into one module. Duplicate permissions within a module are dropped by a name scan. A module's
 * display name is its name, because the data carries only names.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataListType;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataType;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.GroupMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemListType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.PortletType;
import com.ericsson.neptune.distributed.component.jaxb.URLMenuItemType;
import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides the modules of a remote component: every module and permission that its menu items and
 * portlets require, in the order they first appear in its registration data.
 */
public class ComponentTypeModuleProvider implements IModuleProvider {

    private final ComponentType componentType;

    public ComponentTypeModuleProvider(ComponentType componentType) {
        this.componentType = componentType;
    }

    @Override
    public Collection<IModule> getModules() {
        // Insertion order is kept, so modules come out in the order their names first appear, with
        // menu items ahead of portlets.
        Map<String, IModule> modules = new LinkedHashMap<String, IModule>();
        addMenuItems(modules, componentType.getMenuItems());
        // The portlets element is optional and its getter returns null when absent.
        if (componentType.getPortlets() != null) {
            for (PortletType portlet : componentType.getPortlets().getPortlet()) {
                addAuthorization(modules, portlet.getAuthorization());
            }
        }
        return new ArrayList<IModule>(modules.values());
    }

    private void addMenuItems(Map<String, IModule> modules, MenuItemListType menuItems) {
        if (menuItems == null) {
            return;
        }
        for (MenuItemType menuItem : menuItems.getMenuGroupOrMenuItem()) {
            // Groups are searched recursively and URL items contribute their authorization; any
            // other kind of menu item adds nothing.
            if (menuItem instanceof GroupMenuItemType) {
                addMenuItems(modules, ((GroupMenuItemType) menuItem).getChildren());
            } else if (menuItem instanceof URLMenuItemType) {
                addAuthorization(modules, ((URLMenuItemType) menuItem).getAuthorization());
            }
        }
    }

    private void addAuthorization(Map<String, IModule> modules, AuthorizationDataListType authorization) {
        if (authorization == null) {
            return;
        }
        for (AuthorizationDataType data : authorization.getPermission()) {
            String moduleName = data.getModuleName();
            IModule module = modules.get(moduleName);
            // The first pair naming a module creates it. Later pairs reuse it.
            if (module == null) {
                module = new BasicModule(moduleName, moduleName);
                modules.put(moduleName, module);
            }
            // For example, items requiring Alarms/View, Alarms/View and Alarms/Edit yield one
            // module Alarms holding View then Edit.
            if (!hasPermission(module, data.getPermissionName())) {
                module.getPermissions().add(new BasicPermission(data.getPermissionName(), data.getPermissionName(), moduleName));
            }
        }
    }

    /**
     * Linear scan comparing names with case-sensitive equals; "View" and "view" count as different
     * permissions.
     */
    private boolean hasPermission(IModule module, String permissionName) {
        for (IPermission permission : module.getPermissions()) {
            if (permission.getName().equals(permissionName)) {
                return true;
            }
        }
        return false;
    }
}
