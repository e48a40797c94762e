package com.ericsson.cms.neptune.cluster.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Properties that load themselves from a file or a class path resource and read int values.
 */
public class AdvancedProperties extends Properties {

    private static final long serialVersionUID = 6417352817730526133L;

    private static final Logger LOGGER = Logger.getLogger(AdvancedProperties.class);

    /**
     * Loads the file at the given path. Returns false when there is no readable file there or it
     * cannot be read.
     */
    public boolean loadFromFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            load(in);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Could not read properties file '" + path + "': " + e);
            return false;
        }
    }

    /**
     * Loads the resource of the given name from the class path. Returns false when there is no
     * such resource or it cannot be read.
     */
    public boolean loadFromClassPath(String path) {
        if (path == null) {
            return false;
        }
        String name = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = AdvancedProperties.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(name);
        if (in == null) {
            in = AdvancedProperties.class.getClassLoader().getResourceAsStream(name);
        }
        if (in == null) {
            return false;
        }
        try {
            load(in);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Could not read properties resource '" + path + "': " + e);
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LOGGER.debug("Could not close properties resource '" + path + "': " + e);
            }
        }
    }

    /**
     * Returns the int value of the key, or defaultValue when the key is not set or blank. A value
     * that is not a number throws NumberFormatException.
     */
    public int getInt(String key, int defaultValue) {
        String value = getProperty(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * Returns the int value of a required key; name tells what the value is in the error message.
     * 
     * @throws IOException when the key is not set or its value is not a number
     */
    public int getInt(String key, String name) throws IOException {
        String value = getProperty(key);
        if (StringUtils.isBlank(value)) {
            throw new IOException("Missing " + name + ", key '" + key + "' is not set");
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid " + name + " '" + value + "' for key '" + key + "'", e);
        }
    }
}
