package com.sysavio.neptune.authorization.entity;

/**
 * A permission of a module, as declared by a module provider.
 */
public interface IPermission {

	/**
	 * @return the name of the permission, used in role names
	 */
	public String getName();

	/**
	 * @return the name of the permission shown on the interface
	 */
	public String getDisplayName();

	/**
	 * @return the name of the module the permission belongs to
	 */
	public String getModuleName();
}
