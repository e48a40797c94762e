package com.sysavio.neptune.authorization.service.internal;

import com.sysavio.neptune.authorization.entity.IPermission;

import javax.ejb.Local;

/**
 * This interface is used to create EJB3 roles from the Neptune IModule/IPermission 
 * 
 * 
 */
@Local
public interface IEJB3RoleGenerator {
	/**
	 * Generates a role from a given module and permission name
	 * @param module the module
	 * @param permissionName the permission name
	 * @return the generated role
	 */
	public String generateRole(String module, String permissionName);

	/**
	 * Generates a role from a given permission
	 * @param permission the permission
	 * @return the generated role
	 */
	public String generateRole(IPermission permission);
	
}
