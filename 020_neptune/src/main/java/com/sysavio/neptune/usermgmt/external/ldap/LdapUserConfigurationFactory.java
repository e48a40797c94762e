/*
 * Backs the LDAP user setup by building one configuration manager per factory instance from
 * ldapConfiguration.xml in the shared configuration directory. That single manager is handed to
 * every authentication service and external user provider the factory creates. The mode and the
 * internal-user flag are read from that configuration.
 */
package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ModeType;

import java.io.File;

/**
 * The factory for LDAP configuration.
 */
public class LdapUserConfigurationFactory extends UserConfigurationFactory {

    /** The configuration manager. */
    private final LdapConfigurationManager configurationManager = buildConfigurationManager();

    /** The LDAP configuration file name. */
    private static final String CONFIG_FILE_NAME = "ldapConfiguration.xml";

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#
     * getUserConfigurationMode()
     */
    public UserConfigurationMode getUserConfigurationMode() {
        UserConfigurationMode mode = UserConfigurationMode.External;
        // The constant is the receiver of equals, so a null configured mode leaves the result as
        // External instead of throwing.
        if (ModeType.HYBRID.equals(configurationManager.getConfiguration().getMode())) {
            mode = UserConfigurationMode.Hybrid;
        }
        return mode;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#createUserAuthenticationService()
     */
    @Override
    public IUserAuthenticationService createUserAuthenticationService() {
        // A new service is created on each call, but all of them share this factory's
        // configuration manager.
        return new LdapUserAuthenticationService(configurationManager);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#
     * createExternalUserProvider()
     */
    public IExternalUserProvider createExternalUserProvider() {
        // Like the authentication service, each provider is new yet reads the shared configuration
        // manager.
        return new LdapExternalUserProvider(configurationManager);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#
     * allowCreateInternalUser()
     */
    public boolean allowCreateInternalUser() {
        // The decision comes straight from the configuration's createInternalUserAllowed flag.
        return configurationManager.getConfiguration().isCreateInternalUserAllowed();
    }

    /**
     * Builds configuration manager.
     *
     * @return the LDAP configuration manager
     */
    private LdapConfigurationManager buildConfigurationManager() {
        // Called from the field initializer, so this runs during construction; the static file
        // name is already set by then.
        File configDirectory = UserConfigurationFactory.getNeptuneConfigurationDirectory();
        File configFile = new File(configDirectory, CONFIG_FILE_NAME);

        // Only the file location is passed here; reading and parsing the file are left to
        // LdapConfigurationManager.
        return new LdapConfigurationManager(configFile);
    }
}
