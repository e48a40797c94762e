package com.sysavio.neptune.settings.ejb;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Loads the XML setting configuration files from the classpath. Note that a neptuneSettings.xml file has to be provided
 * under META-INF/services with the list of settings to be configured.
 * 
 */
public class ClasspathSettingsConfigurationLoader implements SettingsConfigurationLocator {
	private static final Logger logger = Logger.getLogger(ClasspathSettingsConfigurationLoader.class);
    private static final String SETTINGS_XML_PATH = "META-INF/services/" + SETTINGS_XML_FILE;

	@Override
    public List<URL> findSettingsConfigurations() {
	    // Stays an empty, immutable list if the lookup fails, so callers never get null.
	    List<URL> settingsList = Collections.emptyList();
		
        try {		    
            // getResources returns every match on the context class loader, one URL per jar or
            // directory that contains the file.
            Enumeration<URL> settingsEnum = 
                Thread.currentThread().getContextClassLoader().getResources(SETTINGS_XML_PATH);
            settingsList = Collections.list(settingsEnum);
        }
        catch (IOException e) {
            logger.error("Error while loading components settings under: " + SETTINGS_XML_PATH, e);
        }
        
		return settingsList;
	}
}
