/*
 * Loads the realm properties once, when the singleton is constructed, and serves typed lookups
 * from them. Concurrency is bean-managed, so the container adds no locking, and the getters only
 * read the Properties object set in start. A getter called before start succeeds would dereference
 * a null configuration.
 */
package com.sysavio.neptune.realm.conf;

import com.google.common.base.Splitter;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Requires the general configuration service singleton to be started first.
 */
@DependsOn("Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@Singleton(name = IRealmConfigurationService.OBJECT_NAME)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class RealmConfigurationService implements IRealmConfigurationService {

    private static final Logger logger = Logger.getLogger(RealmConfigurationService.class);
    private RealmConfigurationReader configurationReader;
    private Properties configuration;
    private static final String PROPS = "./neptune_realm.properties";
    
    /**
     * Constructor.
     */
    public RealmConfigurationService() {
        configurationReader = new RealmConfigurationReader();
        configuration = null;
    }
    
    /**
     * Starts the service by loading the configuration properties file.
     * 
     * @throws Exception 
     */
    @Override
    @PostConstruct
    public void start() throws Exception {
      // A read failure is rethrown as RealmConfigurationException, which aborts start and so the
      // bean's initialization.
      try{
        configuration = configurationReader.readRealmConfiguration(PROPS);
      }catch(Exception ex){
           String msg ="[Configuration Error] ./neptune_realm.properties is missing, error: "+ex.getLocalizedMessage();
           throw new RealmConfigurationException( msg, ex);
      }
      // Failures of the two factory lookups are only logged, so the service still starts with its
      // properties loaded.
      try{
        UserConfigurationFactory.getFactory();
      }catch(Exception ex){
        logger.error(ex.getLocalizedMessage(),ex);
      }
      try{
        UserConfigurationFactory.getInternalModeFactory();
      }catch(Exception ex){
        logger.error(ex.getLocalizedMessage(),ex);
      }

    }    
    
    @Override
    public Properties getConfiguration() {
        return configuration;
    }

    @Override
    public String getAdministratorUserName() throws RealmConfigurationException {
        String userName = configuration.getProperty(RealmConfigurationKeys.ADMINISTRATOR_USER_NAME);
        return StringUtils.trimToNull(userName);
    }

    @Override
    public List<String> getAdministratorRoleNames() throws RealmConfigurationException {
        // A missing key falls back to an empty string and gives an empty list; for example "
        // admin, ops,," yields [admin, ops].
        String value = configuration.getProperty(RealmConfigurationKeys.ADMINISTRATOR_ROLE_NAMES, "");
        return Splitter.on(",").trimResults().omitEmptyStrings().splitToList(value);
    }

    @Override
    public String getServicesRoleName(){
       // Blank or whitespace-only values come back as null, the same as a missing key.
       return StringUtils.trimToNull(configuration.getProperty(RealmConfigurationKeys.SERVICES_ROLE_NAME));
    }
}
