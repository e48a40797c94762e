package com.sysavio.neptune.configuration.service;

/**
 * This is the interface for the properties services for beans that can be lifecycle controlled
 * 
 * 
 */

public interface ILifecycleConfigurationService {

	
	/**
	 * Method to be invoked once the app startup is initiated
	 */	
	public void start() throws Exception;
	

	
	
}
