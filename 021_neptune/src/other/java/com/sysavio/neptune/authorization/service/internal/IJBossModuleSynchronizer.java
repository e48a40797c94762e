package com.sysavio.neptune.authorization.service.internal;

import com.sysavio.neptune.authorization.service.IModuleSynchronizer;

/**
 * Interface which represents a Module synchronizer service for JBoss (stand-alone)
 * 
 * 
 */
public interface IJBossModuleSynchronizer extends IModuleSynchronizer {
	/**
	 * Initializes the service
	 * @throws Exception if there is any error
	 */
	public void start() throws Exception;
}
