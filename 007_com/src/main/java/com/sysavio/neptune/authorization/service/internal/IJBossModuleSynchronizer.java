/*
 * Management interface exposing module synchronization plus a lifecycle start hook.
 */
package com.sysavio.neptune.authorization.service.internal;

import com.sysavio.neptune.authorization.service.IModuleSynchronizer;

import org.jboss.ejb3.annotation.Management;

/**
 * Interface declaration for Authorization management
 *
 */
@Management
public interface IJBossModuleSynchronizer extends
		IModuleSynchronizer {

	/**
	 * Implemented to run one synchronization when the service starts.
	 */
	public void start() throws Exception;
}
