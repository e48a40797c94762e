/*
 * Declares the action items authorization module: getModules builds a single module holding a View
 * and a Fix permission, and passes the module name to each permission.
 */
package com.ericsson.neptune.alerts.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;

public class ActionItemsModuleProvider implements IModuleProvider {

	/**
	 * Used both as the module's name and as the last argument of each permission below.
	 */
	public static final String MODULE_NAME = "ActionItemsManagement";
	public static final String MODULE_DISPLAY_NAME = "Action Items Management";
	public static final String VIEW_PERMISSION = "View";
	public static final String FIX_PERMISSION = "Fix";

    @Override
    public Collection<IModule> getModules() {
        // A fresh list and module are built on every call, so callers never share one instance.
        ArrayList<IModule> modules = new ArrayList<IModule>();

        IModule userModule = new BasicModule(MODULE_NAME, MODULE_DISPLAY_NAME);

        userModule.getPermissions().add(new BasicPermission(VIEW_PERMISSION, "View", MODULE_NAME));
        userModule.getPermissions().add(new BasicPermission(FIX_PERMISSION, "Fix Action Items", MODULE_NAME));

        modules.add(userModule);

        return modules;
    }
}
