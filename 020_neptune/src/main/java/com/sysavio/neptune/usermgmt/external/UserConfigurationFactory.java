package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.internal.LocalUserConfigurationFactory;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Gives the services of the configured user configuration: the mode, how passwords are checked
 * and where external users come from.
 * <p>
 * The factory class is named in &lt;product dir&gt;/conf/neptune/neptune.properties under the key
 * "com.sysavio.neptune.usermgmt.external.UserConfigurationFactory"; without it the internal mode
 * factory is used.
 */
public abstract class UserConfigurationFactory {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(UserConfigurationFactory.class);

    /** The system property naming the product directory. */
    private static final String PRODUCT_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";

    /** The configuration folder, relative to the product directory. */
    private static final String RELATIVE_CONFIG_FOLDER_PATH = "conf/neptune";

    /** The configuration file naming the factory class. */
    private static final String CONFIG_FILE_NAME = "neptune.properties";

    /**
     * Gets the configured factory.
     *
     * @return the factory
     */
    public static UserConfigurationFactory getFactory() {
        String className = getFactoryClassNameFromConfiguration();
        if (className == null || className.trim().isEmpty()) {
            return getInternalModeFactory();
        }
        return createFactory(className.trim());
    }

    /**
     * Gets the factory of the internal mode, which serves local users.
     *
     * @return the factory
     */
    public static UserConfigurationFactory getInternalModeFactory() {
        return new LocalUserConfigurationFactory();
    }

    /**
     * Gets the configuration folder of the product.
     *
     * @return &lt;product dir&gt;/conf/neptune
     */
    public static File getNeptuneConfigurationDirectory() {
        String productPath = System.getProperty(PRODUCT_FOLDER_PROPERTY);
        if (productPath == null) {
            throw new RuntimeException("The product folder path property[" + PRODUCT_FOLDER_PROPERTY + "] is not configured.");
        }
        return new File(productPath, RELATIVE_CONFIG_FOLDER_PATH);
    }

    /**
     * Gets the mode of the user configuration.
     *
     * @return the mode
     */
    public abstract UserConfigurationMode getUserConfigurationMode();

    /**
     * Creates the service that checks passwords.
     *
     * @return the service
     */
    public abstract IUserAuthenticationService createUserAuthenticationService();

    /**
     * Creates the provider of external users.
     *
     * @return the provider, or null if there are no external users
     */
    public abstract IExternalUserProvider createExternalUserProvider();

    /**
     * Tells whether local users can be created next to external ones.
     *
     * @return true if local users can be created
     */
    public abstract boolean allowCreateInternalUser();

    /**
     * Tells whether users are authenticated by LDAP in hybrid mode with their roles held in the
     * directory, so that they need not be stored. The roles of this system are stored, so this
     * is false unless a factory says otherwise.
     *
     * @return true in LDAP hybrid mode with external roles
     */
    public boolean isLDAPHybridWithExternalRoles() {
        return false;
    }

    private static String getFactoryClassNameFromConfiguration() {
        String className = null;
        File configFile = new File(getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
        if (configFile.isFile()) {
            Properties properties = new Properties();
            try (Reader reader = new FileReader(configFile)) {
                properties.load(reader);
            } catch (Exception ex) {
                String msg = "Failed to load properties file: " + configFile.getAbsolutePath();
                logger.error(msg, ex);
                throw new RuntimeException(msg, ex);
            }
            // lookup property based on the class name
            className = properties.getProperty(UserConfigurationFactory.class.getName());
        }
        return className;
    }

    private static UserConfigurationFactory createFactory(String className) {
        try {
            ClassLoader classLoader = UserConfigurationFactory.class.getClassLoader();
            Object instance = classLoader.loadClass(className).newInstance();
            return UserConfigurationFactory.class.cast(instance);
        } catch (Exception ex) {
            String msg = "Failed to instantiate UserConfigurationFactory implementation class: " +
                    className + ", error: " + ex.getLocalizedMessage();
            logger.error(msg, ex);
            throw new RuntimeException(msg, ex);
        }
    }
}
