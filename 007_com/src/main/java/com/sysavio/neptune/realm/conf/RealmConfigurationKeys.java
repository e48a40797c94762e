package com.sysavio.neptune.realm.conf;

/**
 * Keys found in the realm configuration. The properties are named with the
 * "NeptuneRealm." prefix.
 */
public final class RealmConfigurationKeys {

    /**
     * Specifies the default administrator user name.
     */
    public static final String ADMINISTRATOR_USER_NAME = "NeptuneRealm.AdministratorUserName";
    
    /**
     * Specifies the comma-separated administrator role names.
     */
    public static final String ADMINISTRATOR_ROLE_NAMES = "NeptuneRealm.AdministratorRoleNames";

    /**
     * Specifies the default services user name.
     */
    public static final String SERVICES_USER_NAME = "NeptuneRealm.ServicesUserName";
    
    /**
     * Specifies the services role name.
     */
    public static final String SERVICES_ROLE_NAME = "NeptuneRealm.ServicesRoleName";
    
    /**
     * This class holds only constants. The private constructor keeps it from being instantiated,
     * and every key carries the "NeptuneRealm." prefix noted above.
     */
    private RealmConfigurationKeys() {}

}
