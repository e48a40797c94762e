package com.sysavio.neptune.authorization.entity;

import java.util.List;

/**
 * A module as declared by a module provider: a named group of permissions.
 */
public interface IModule {

	/**
	 * @return the name of the module, used in role names
	 */
	public String getName();

	/**
	 * @return the name of the module shown on the interface
	 */
	public String getDisplayName();

	/**
	 * @return the permissions of the module, in order; the list can be added to
	 */
	public List<IPermission> getPermissions();
}
