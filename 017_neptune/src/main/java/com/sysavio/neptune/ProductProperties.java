/*
 * Reads the product title and version from a properties file whose directory comes from a system
 * property, with a fixed default directory when it is unset. getProductInfo calls loadProperties
 * on every call, so the file is read again each time and nothing is cached.
 */
package com.sysavio.neptune;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class ProductProperties {
  public static final String PRODUCT_TITLE = "product.title";
  public static final String PRODUCT_VERSION = "product.version";

  public static final String PRODUCT_DIR_PARAM = "com.sysavio.cms.product.dir";
  public static final String PRODUCT_PROPERTY_FILENAME = "product.properties";

  private static Logger logger = Logger.getLogger(ProductProperties.class);

  public Map<String, String> getProductInfo() {
    Properties prop = loadProperties();
    Map<String, String> map = new HashMap<String, String>();
    // A missing file makes loadProperties return null, which gives an empty map; a file that
    // failed to load gives both keys with null values.
    if(prop != null) {
      map.put(PRODUCT_TITLE, prop.getProperty(PRODUCT_TITLE));
      map.put(PRODUCT_VERSION, prop.getProperty(PRODUCT_VERSION));
    }
    return map;
  }

  private Properties loadProperties() {
    Properties prop = null;
    String path = System.getProperty(PRODUCT_DIR_PARAM, "/opt/sysavio/cms");
    path+= File.separator + PRODUCT_PROPERTY_FILENAME;
    File productFile = new File(path);
    if(productFile.exists()) {
      try {
        Resource resource = new FileSystemResource(path);
        prop = PropertiesLoaderUtils.loadProperties(resource);
      } catch (IOException e) {
        logger.error("error when loading from " + path, e);
        // An empty Properties is returned instead of null, so a read failure is told apart from a
        // missing file.
        prop = new Properties();
      }
    }
    return prop;
  }
}
