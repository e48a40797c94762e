/*
 * A startup singleton that waits for the realm and configuration services it depends on, then
 * schedules ComponentSynchronizer.synchronize on one background thread: the first run comes 15
 * seconds after start, then one every retry_frequency seconds. The remaining methods delegate
 * directly to the injected synchronizer. stop shuts the scheduler down when the bean is destroyed.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.componentmgr.service.internal.IJBossComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Periodically synchronizes the registration data of the remote components with Neptune.
 */
@Startup
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn({"Neptune:service=com.sysavio.neptune.realm.conf.IRealmConfigurationService",
    "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService" })
public class JBossComponentSynchronizer implements IJBossComponentSynchronizer {
    private static final Logger logger = Logger.getLogger(JBossComponentSynchronizer.class);

    @EJB
    private IComponentSynchronizer componentSynchronizer;

    @EJB
    private ISettingsService settingsService;

    // Created by synchronize; it is null until then, which stop checks for.
    ScheduledExecutorService scheduledExecutorService;
    
    final static String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";
    // The 180-second default is kept when the setting is missing or not numeric.
    private int retryFrequency = 180; // in seconds

    public JBossComponentSynchronizer() {
    }

    @Override
    @PostConstruct
    public void start() throws Exception {
        synchronize();
    }

    @Override
    public void synchronize() {
        try {
            retryFrequency = Integer.parseInt((String)settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("retry_frequency"));
        } catch (Exception ex) {
            logger.error("Unable to parse setting retry_frequency. Using default value " + retryFrequency, ex);
        }
        
        // Each call builds a new single-thread scheduler and replaces the field, so stop reaches
        // only the most recent scheduler.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                logger.debug("Component Synchronizer thread running..");
                try {
                    componentSynchronizer.synchronize();
                } catch (RuntimeException ex) {
                    logger.error("Component synchronization failed", ex);
                }
            }
        }, 15, retryFrequency, TimeUnit.SECONDS);
    }

    @Override
    public List<ComponentType> getComponentRegistrationData() {
        return componentSynchronizer.getComponentRegistrationData();
    }

    @Override
    public boolean updateRegistration(String componentName) {
        return componentSynchronizer.updateRegistration(componentName);
    }

    @Override
    public void deleteComponentRegistrationData(List<String> componentNames) {
        componentSynchronizer.deleteComponentRegistrationData(componentNames);
    }

    @Override
    @PreDestroy
    public void stop() {
        if (scheduledExecutorService != null) {
            // shutdown lets a run already in progress finish and cancels the pending periodic
            // runs.
            scheduledExecutorService.shutdown();
        }
    }

    public int getRetryFrequency() {
        return retryFrequency;
    }
}
