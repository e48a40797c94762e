package com.sysavio.neptune.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads a properties file into a map.
 */
public final class PropertyFileReader {

    private static final Logger LOGGER = Logger.getLogger(PropertyFileReader.class);

    private PropertyFileReader() {
    }

    /**
     * Reads the properties of the file. A file that cannot be read is logged and gives an empty
     * map.
     * 
     * @return the properties, keyed by name
     */
    public static Map<String, String> readProperties(File file) {
        Map<String, String> map = new HashMap<String, String>();
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            LOGGER.error("Cannot read properties file " + file, e);
            return map;
        }
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }
}
