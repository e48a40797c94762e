/*
 * Serves the product title and version at the /oauth/product_info endpoint by reading them from a
 * properties file in a product directory. The directory comes from the com.sysavio.cms.product.dir
 * system property when the controller is built, and setProductDir can replace it. If it is still
 * null at request time, the property is looked up again. Each request opens and parses the file
 * anew, so edits to the file show up without a restart.
 */
package com.sysavio.neptune.sso.mvc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller 
public class ConfigurationController {
    private static final String PRODUCT_DIR_PARAM = "com.sysavio.cms.product.dir";
    private static final String PRODUCT_PROPERTY_FILENAME = "product.properties";
    private static final String PRODUCT_TITLE = "product.title";
    private static final String PRODUCT_VERSION = "product.version";
    private String productDir;
    
    public ConfigurationController(){
        productDir = System.getProperty(PRODUCT_DIR_PARAM);
    }
    
    /***
     * getProductInfo
     * 
     * The method reads the product.title and product.version information  stored in the product.properties file
     * @return map holding the product title and version
     * @throws Exception 
     */
    @RequestMapping(value = "/oauth/product_info")
    public @ResponseBody
    Map<String, String> getProductInfo() throws Exception {

        // A value set by the constructor or setter wins; the fallback lets the system property be
        // set after construction.
        String path = productDir != null ? productDir : System.getProperty(PRODUCT_DIR_PARAM);
        if (path == null) {
            throw new IllegalStateException("Product directory is not configured: " + PRODUCT_DIR_PARAM);
        }
        Properties prop = new Properties();
        InputStream input = null;
        Map<String,String> map = new HashMap<String,String>();

        try {
            // With path /opt/prod the file read is /opt/prod/product.properties; a missing file
            // throws FileNotFoundException to the caller.
            input = new FileInputStream(path + "/" + PRODUCT_PROPERTY_FILENAME);
            prop.load(input);
            // Keys absent from the file are stored with null values, so the map always holds both
            // keys.
            map.put(PRODUCT_TITLE, prop.getProperty(PRODUCT_TITLE));
            map.put(PRODUCT_VERSION, prop.getProperty(PRODUCT_VERSION));

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // A failure to close is printed rather than thrown, so it neither replaces the
                    // returned map nor hides an earlier exception.
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
    
    public void setProductDir(String productDir) {
        this.productDir = productDir;
    }
}
