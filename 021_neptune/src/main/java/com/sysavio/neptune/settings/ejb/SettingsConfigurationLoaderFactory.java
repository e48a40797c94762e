package com.sysavio.neptune.settings.ejb;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory used to build the available setting configuration loaders for Neptune
 * 
 */
public class SettingsConfigurationLoaderFactory {

	/**
     * Find the locators for finding the settings configuration files
     * under the required locations
	 * 
	 * @param configurationFolder folder where the configuration is stored
	 */
	public List<SettingsConfigurationLocator> createSettingConfigurationLocators(String configurationFolder) {
		// Callers get classpath configurations before filesystem ones, so any order-dependent
		// processing sees classpath settings first.
		List<SettingsConfigurationLocator> locators = 
		    new ArrayList<SettingsConfigurationLocator>();
		
		// look for classpath settings files first
		locators.add(new ClasspathSettingsConfigurationLoader());
		
		// followed by the locator which reads the settings configuration files
		// from the filesystem
		locators.add(new FilesystemSettingsConfigurationLoader(configurationFolder));
		
		return locators;
	}
}
