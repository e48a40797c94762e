package com.sysavio.neptune.actionItems.cache;

/**
 * A lifecycle unit with a name. ServiceRegistry keeps services in a map keyed by name.
 */
public interface Service extends ServiceLifecycle {
	
	/**
	 * Get the given name of this service.
	 * 
	 * @return service name
	 */
	public String getServiceName();
}
