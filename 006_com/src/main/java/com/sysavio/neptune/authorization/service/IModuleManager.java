package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.realm.persist.Module;

import java.util.List;

import javax.ejb.Local;

/**
 * Reads the stored modules.
 */
@Local
public interface IModuleManager {

	/**
	 * @return all modules, ordered by display name
	 */
	public List<Module> getModules();

	/**
	 * @param moduleId the module id
	 * @return the module, or null if there is none with this id
	 */
	public Module getModule(Long moduleId);

	/**
	 * @param name the module name
	 * @return the module, or null if there is none with this name
	 */
	public Module getModule(String name);
}
