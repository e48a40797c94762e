package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;

import java.util.Set;

import javax.ejb.Local;

/**
 * Answers what the calling user is allowed to do. A permission P of module M is granted by the
 * role "M_P".
 */
@Local
public interface IAuthorizationService {

	/**
	 * @return the name of the calling user, or null if there is none
	 */
	public String getUserName();

	/**
	 * @param role the role name
	 * @return true if the calling user holds the role
	 */
	public boolean isAuthorized(String role);

	/**
	 * @param moduleName the module name
	 * @param permissionName the permission name
	 * @return true if the calling user holds the permission of the module
	 */
	public boolean isAuthorized(String moduleName, String permissionName);

	/**
	 * @param permission the permission
	 * @return true if the calling user holds the permission
	 */
	public boolean isAuthorized(IPermission permission);

	/**
	 * @return the role names of all stored permissions the calling user holds
	 */
	public Set<String> getAuthorizedRoles();

	/**
	 * @return all stored permissions the calling user holds
	 */
	public Set<IPermission> getAuthorizedPermissions();

	/**
	 * @return the modules in which the calling user holds a permission, each with only those
	 *         permissions
	 */
	public Set<IModule> getAuthorizedPermissionsByModule();

	/**
	 * @param moduleName the module name
	 * @return the module with only the permissions the calling user holds, or null if there are
	 *         none or the module is unknown
	 */
	public IModule getAuthorizedPermissionsByModule(String moduleName);
}
