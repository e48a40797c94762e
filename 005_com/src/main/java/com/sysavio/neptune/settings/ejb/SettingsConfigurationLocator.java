package com.sysavio.neptune.settings.ejb;

import java.net.URL;
import java.util.List;

/**
 * <p>
 * SettingsConfigurationLocator is used to manage the search and enumeration of
 * available settings configurations in the classpath.
 * </p>
 *
 */
public interface SettingsConfigurationLocator {

    /**
     * Fallback name, searched only when no neptune-settings.xml is found.
     */
    String SETTINGS_XML_FILE = "neptuneSettings.xml";
    /**
     * Preferred name, searched first.
     */
    String SETTINGS_XML_FILE_WITHIN_JAR_FILE = "neptune-settings.xml";

    /**
     * @return List of URLs that point to the settings configuration files
     */
    List<URL> findSettingsConfigurations();
}
