/*
 * Supplies the internal-only user setup: it reports Internal mode, creates a
 * LocalUserAuthenticationService that checks credentials against the local user table, offers no
 * external user provider, and always allows internal users to be created.
 */
package com.sysavio.neptune.usermgmt.internal;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

/**
 * The factory for local user configuration.
 */
public class LocalUserConfigurationFactory extends UserConfigurationFactory {

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#
     * getUserConfigurationMode()
     */
    public UserConfigurationMode getUserConfigurationMode() {
        return UserConfigurationMode.Internal;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#createUserAuthenticationService()
     */
    @Override
    public IUserAuthenticationService createUserAuthenticationService() {
        // Each call returns a new service with empty properties, so settings such as the
        // datasource name must be supplied through setProperties.
        return new LocalUserAuthenticationService();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#
     * createExternalUserProvider()
     */
    public IExternalUserProvider createExternalUserProvider() {
        // There is no external provider in this mode, so callers receive null and must check for
        // it.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#
     * allowCreateInternalUser()
     */
    public boolean allowCreateInternalUser() {
        // Internal user creation is permitted unconditionally in this mode.
        return true;
    }
}
