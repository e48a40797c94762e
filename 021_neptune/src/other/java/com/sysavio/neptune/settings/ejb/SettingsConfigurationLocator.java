package com.sysavio.neptune.settings.ejb;

import java.net.URL;
import java.util.List;

public interface SettingsConfigurationLocator {
    
    /**
     * Interface fields are implicitly public static final. Both loaders search for this file name.
     */
    static final String SETTINGS_XML_FILE = "neptuneSettings.xml";

    /**
     * Find and return all setting configuration files (named with the convention neptuneSettings.xml)
     */
    public List<URL> findSettingsConfigurations();
    
}
