/*
 * Local contract of the realm configuration singleton: start loads the settings, and the getters
 * read administrator and services values from them. OBJECT_NAME is the name under which the
 * implementing singleton registers.
 */
package com.sysavio.neptune.realm.conf;

import java.util.List;
import java.util.Properties;

import javax.ejb.Local;

@Local
public interface IRealmConfigurationService {

    public final static String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.realm.conf.IRealmConfigurationService";
    
    void start() throws Exception;
    
    Properties getConfiguration() throws RealmConfigurationException;
    
    String getAdministratorUserName() throws RealmConfigurationException;
    
    List<String> getAdministratorRoleNames() throws RealmConfigurationException;
    
    String getServicesRoleName() throws RealmConfigurationException;
    
}
