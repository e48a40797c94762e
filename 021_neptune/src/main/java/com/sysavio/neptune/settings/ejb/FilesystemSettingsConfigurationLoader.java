/*
 * Finds the settings XML files (named by SETTINGS_XML_FILE) under a configuration folder and
 * returns them as file URLs. It checks a "Settings" subfolder and then a "settings" subfolder, and
 * only the first one that exists is searched. Every subdirectory of that folder is searched, and
 * file names are matched without regard to case. If neither folder yields a result, it logs a
 * warning and returns an empty list.
 */
package com.sysavio.neptune.settings.ejb;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;

/**
 * Loads the XML setting configuration files from the distribution Settings folder recursively.
 * 
 */
public class FilesystemSettingsConfigurationLoader implements SettingsConfigurationLocator {

    /**
     * The order of this array decides which spelling wins when both folders exist.
     */
    private static final String[] SETTINGS_FOLDERS = {"Settings", "settings"};
    private static final Logger logger = Logger.getLogger(FilesystemSettingsConfigurationLoader.class);
    private String confFolderLocation;


    public FilesystemSettingsConfigurationLoader(String configurationFolder) {
        this.confFolderLocation = configurationFolder;

    }

    @Override
    public List<URL> findSettingsConfigurations() {

        List<URL> settingsList = null;
        File settingsFolder = null;

        for (String folder : SETTINGS_FOLDERS) {
            try {
                // check both spellings of the settings folder, the first existing one wins
                settingsFolder = new File(confFolderLocation, folder);

                if (settingsFolder.exists()) {
                    IOFileFilter filter = FileFilterUtils.nameFileFilter(SETTINGS_XML_FILE, IOCase.INSENSITIVE);
                    // TrueFileFilter.TRUE as the directory filter makes the search descend into
                    // every subdirectory, however deep.
                    Collection<File> settingsFile = FileUtils.listFiles(settingsFolder, filter, TrueFileFilter.TRUE);
                    URL[] configs = FileUtils.toURLs((File[]) settingsFile.toArray(new File[0]));
                    // Arrays.asList gives a fixed-size list, so callers cannot add to or remove
                    // from the result.
                    settingsList = Arrays.asList(configs);
                    break;
                }
            }
            catch (Exception e) {
                // The stack trace is not logged, and the loop goes on to the next spelling, so a
                // failure in "Settings" still lets "settings" be tried.
                logger.error("Error while loading components settings under: " + settingsFolder.getAbsolutePath());
            }
        }

        // Null here covers both cases: no folder existed, or every attempt threw.
        if (settingsList == null) {
            settingsList = Collections.emptyList();
            logger.warn("Settings folder does not exist. ");
        }

        return settingsList;
    }
}
