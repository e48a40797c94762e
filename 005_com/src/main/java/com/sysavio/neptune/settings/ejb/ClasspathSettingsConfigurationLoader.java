package com.sysavio.neptune.settings.ejb;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Searches for any jars which contain Settings configuration files. (Loads
 * neptune-settings.xml, or neptuneSettings.xml if none is found) and returns
 * their resources as URLs.
 * </p>
 *
 */
public class ClasspathSettingsConfigurationLoader implements
        SettingsConfigurationLocator {

    private static final Logger logger = Logger
            .getLogger(ClasspathSettingsConfigurationLoader.class);
    /**
     * Location of the settings configuration resources.
     */
    private static final String SETTINS_SERVICE_PATH = "META-INF/services/";
    /**
     * The fully qualified path to the settings configuration xml files.
     */
    private static final String SETTINGS_XML_PATH = SETTINS_SERVICE_PATH + SETTINGS_XML_FILE;
    /**
     * The neptune-settings.xml path. It is searched first, and the neptuneSettings.xml path only
     * when this finds nothing.
     */
    private static final String SETTINGS_XML_PATH_DEFAULT = SETTINS_SERVICE_PATH + SETTINGS_XML_FILE_WITHIN_JAR_FILE;

    @Override
    public List<URL> findSettingsConfigurations() {

        // Returned as-is when a lookup throws, so callers get an empty, immutable list on error.
        List<URL> settingsList = Collections.emptyList();

        Enumeration<URL> settingsEnum = null;

        try {
            // getResources yields every match on the context class loader, one per jar that holds
            // the file.
            settingsEnum = Thread.currentThread().getContextClassLoader()
                    .getResources(SETTINGS_XML_PATH_DEFAULT);

            // Will collect all METAINF resources override by default
            if (settingsEnum.hasMoreElements()) {
                // When any jar has neptune-settings.xml, neptuneSettings.xml files are ignored
                // everywhere, even in jars without the former.
                return Collections.list(settingsEnum);
            }

            // fall back to neptuneSettings.xml
            logger.warn("Could not find settings file "+ SETTINGS_XML_FILE_WITHIN_JAR_FILE +", trying to load settings from "+ SETTINGS_XML_FILE+", this file could create large warning logs!");
            settingsEnum = Thread.currentThread().getContextClassLoader().getResources(SETTINGS_XML_PATH);

            settingsList = Collections.list(settingsEnum);
        } catch (IOException e) {
            // The IOException is logged and not rethrown.
            logger.error("Error while loading components settings ", e);
        }

        return settingsList;
    }

}
