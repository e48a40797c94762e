package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;

/**
 * Declares the modules and permissions of a part of the application. Providers are found with
 * {@link java.util.ServiceLoader} and stored by the module synchronizer.
 */
public interface IModuleProvider {

	/**
	 * @return the modules, each with its permissions; null means none
	 */
	public Collection<IModule> getModules();
}
