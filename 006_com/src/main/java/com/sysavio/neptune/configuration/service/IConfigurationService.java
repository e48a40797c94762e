package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.configuration.entity.IProductInfo;

import java.io.File;

import javax.ejb.Local;

/**
 * The {@code IConfigurationService} is a service for retrieving product information
 * details, including file system paths.
 */
@Local
public interface IConfigurationService extends IConfigurationServiceBase {
	
	/**
	 * The service name for the purpose of service registration
	 */
	String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService";
	
	/**
	 * Returns the product information attached to the service.
	 * 
	 * @return a {@link IProductInfo} corresponding to the product that is
	 * 	being used on the system.
	 */
	IProductInfo getProductInfo();
	
	/**
	 * Returns the full path of the Spectrum installation directory.
	 * 
	 * @return A String representing the installation directory, or null if not defined. 
	 */
	String getInstallDirectory();
	
	/**
	 * Returns a File object for the given path. 
	 * You can assume that the file exists or does not exist depending on your usage of the method.
	 * 
	 * @param file The name of the file to be retrieved
	 * @return a File object for the requested file
	 */
	File getFile(String file);
	
	/**
	 * Returns a File object for the given path. 
	 * You can assume that the file exists or does not exist depending on your usage of the method.
	 * 
	 * @param directory the name of the parent directory
	 * @param fileName The name of the file to be retrieved
	 * @return a File object for the requested file
	 */
	File getFile(String directory, String fileName);
}
