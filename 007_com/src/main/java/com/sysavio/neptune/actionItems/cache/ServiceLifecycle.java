package com.sysavio.neptune.actionItems.cache;

/**
 * In the cache classes, start() must run before reads or writes.
 */
public interface ServiceLifecycle {
	
	/**
	 * Start the service.
	 */
	public void start();
	
	/**
	 * Stop the service.
	 */
	public void stop();
}
