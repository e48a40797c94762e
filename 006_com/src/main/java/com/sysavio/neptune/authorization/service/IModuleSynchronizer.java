package com.sysavio.neptune.authorization.service;

import javax.ejb.Local;

/**
 * Synchronizes the stored modules and permissions with the ones the application declares.
 */
@Local
public interface IModuleSynchronizer {

	/**
	 * Synchronizes the stored modules and permissions.
	 */
	public void synchronize();
}
