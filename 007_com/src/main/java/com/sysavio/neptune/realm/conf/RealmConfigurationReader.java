package com.sysavio.neptune.realm.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the realm configuration properties file.
 */
public class RealmConfigurationReader {

    private static final Logger logger = Logger.getLogger(RealmConfigurationReader.class);

    /**
     * @param path the path of the properties file; a relative path resolves against the working
     *        directory
     * @return the properties
     * @throws RealmConfigurationException if the file cannot be read
     */
    public Properties readRealmConfiguration(String path) throws RealmConfigurationException {
        File file = new File(path);
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            throw new RealmConfigurationException("Failed to read realm configuration file: " + file.getAbsolutePath(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.debug("Failed to close " + file.getAbsolutePath(), e);
                }
            }
        }
        logger.info("Realm configuration read from " + file.getAbsolutePath());
        return properties;
    }
}
