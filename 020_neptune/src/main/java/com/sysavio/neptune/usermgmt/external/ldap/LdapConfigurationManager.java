package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.conf.RealmConfigurationException;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapConfiguration;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * Reads the LDAP configuration file (ldapConfiguration.xml) when it is first asked for and keeps
 * it.
 */
public class LdapConfigurationManager {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(LdapConfigurationManager.class);

    /** The JAXB context of the configuration, built once. */
    private static JAXBContext jaxbContext;

    /** The configuration file. */
    private final File configFile;

    /** The configuration, once read. */
    private LdapConfiguration configuration;

    /**
     * Instantiates a new LDAP configuration manager.
     *
     * @param configFile
     *            the configuration file
     */
    public LdapConfigurationManager(File configFile) {
        this.configFile = configFile;
    }

    /**
     * Gets the configuration, reading the file on the first call.
     *
     * @return the configuration
     * @throws RealmConfigurationException
     *             if the file cannot be read or parsed
     */
    public synchronized LdapConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = readConfiguration();
        }
        return configuration;
    }

    /**
     * Creates the exception that reports a wrong setting of the configuration file.
     *
     * @param elementName
     *            the name of the configuration element at fault
     * @param message
     *            what is wrong
     * @return the exception to throw
     */
    public RealmConfigurationException createConfigurationException(String elementName, String message) {
        String msg = "LDAP configuration[" + configFile.getAbsolutePath() + "], element '" + elementName + "': " + message;
        return new RealmConfigurationException(msg);
    }

    /**
     * Reads and parses the configuration file.
     *
     * @return the configuration
     */
    private LdapConfiguration readConfiguration() {
        if (!configFile.isFile()) {
            throw new RealmConfigurationException("LDAP configuration file not found: " + configFile.getAbsolutePath());
        }
        try {
            LdapConfiguration result = (LdapConfiguration) getJaxbContext().createUnmarshaller().unmarshal(configFile);
            if (result.getConnection() == null) {
                throw createConfigurationException("connection", "the directory connection is not configured.");
            }
            if (result.getUserAttributes() == null) {
                throw createConfigurationException("userAttributes", "the user attributes are not configured.");
            }
            logger.info("LDAP configuration read from " + configFile.getAbsolutePath() + ", server "
                    + result.getConnection().getUrl() + ", mode " + result.getMode());
            return result;
        } catch (JAXBException e) {
            throw new RealmConfigurationException("Failed to read LDAP configuration file: " + configFile.getAbsolutePath()
                    + ", error: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Gets the JAXB context of the configuration.
     *
     * @return the JAXB context
     * @throws JAXBException
     *             if the context cannot be built
     */
    private static synchronized JAXBContext getJaxbContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(LdapConfiguration.class);
        }
        return jaxbContext;
    }
}
