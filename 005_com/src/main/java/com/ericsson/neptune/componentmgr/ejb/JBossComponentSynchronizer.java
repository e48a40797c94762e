/*
 * A startup singleton that starts background component sync when the bean is constructed. It reads
 * the retry frequency from settings and schedules two tasks on a two-thread pool. The first is a
 * one-time license-based sync after 15 seconds, retried once on failure. The second is a full sync
 * every retryFrequency seconds, starting at 72 seconds. Registration queries and cache deletions
 * are passed straight to the component synchronizer. The pool is shut down when the bean is
 * destroyed. Bean-managed concurrency means the container puts no locks around its methods.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.ILicenseAwareComponentSynchronizer;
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
 * {@code JBossComponentSynchronizer}
 * <p>
 * Synchronizes registered components on JBoss startup.
 */
@Startup
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn({"Neptune:service=com.sysavio.neptune.realm.conf.IRealmConfigurationService",
           "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService"})
public class JBossComponentSynchronizer implements IJBossComponentSynchronizer{

    private static final Logger logger = Logger.getLogger(JBossComponentSynchronizer.class);

    @EJB
    private ILicenseAwareComponentSynchronizer componentSynchronizer;

    @EJB
    private ISettingsService settingsService;

    // Created by synchronize and shut down by stop.
    ScheduledExecutorService scheduledExecutorService;
    static final String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";
    private static final int SCHEDULE_SCAN_COMPONENT_FIRST_DELAY_SECONDS = 72;
    // In seconds; stays 180 when the setting is missing or unparseable.
    private int retryFrequency = 180;

    @PostConstruct
    @Override
    public void start() throws Exception {
        synchronize();
    }

    public void synchronize() {

        try {
            // Read before scheduling, because the fixed-rate period is fixed when the task is
            // scheduled.
            retryFrequency = Integer.parseInt((String) settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("retry_frequency"));
        }catch(Exception ex) {
            logger.error("Unable to parse setting retry_frequency. Using default value " + retryFrequency, ex);
        }

        // Two threads let the one-time and periodic tasks run at the same time.
        scheduledExecutorService = Executors.newScheduledThreadPool(2);

        scheduledExecutorService.schedule(()-> singleRunSyncUp(),15, TimeUnit.SECONDS);

        // The first periodic run is at 72 s, then every retryFrequency seconds. A run that
        // overlaps the next slot delays it instead of running alongside it.
        scheduledExecutorService.scheduleAtFixedRate(() -> periodicallySyncUp(), SCHEDULE_SCAN_COMPONENT_FIRST_DELAY_SECONDS,
            retryFrequency, TimeUnit.SECONDS);
    }

    private void singleRunSyncUp() {
        logger.debug("Scaning the Remote Component during startup.");

        try {
            componentSynchronizer.synchronizeBaseOnLicense();
        } catch (Exception e) {
            logger.warn("License based component sync failed at first time, try it again. ", e);
            try {
                // A single immediate retry; a second failure is logged and not retried.
                componentSynchronizer.synchronizeBaseOnLicense();
            } catch (Exception e1) {
                logger.error("License based component sync failed!", e1);
            }
        }
    }

    private void periodicallySyncUp() {
        logger.debug("Component Synchronizer thread running..");

        // Catching here matters, because an exception escaping a fixed-rate task would cancel all
        // later runs.
        try {
            componentSynchronizer.synchronize();
        } catch (Exception e) {
            logger.error("Component sync failed!", e);
        }
    }

    public List<ComponentType> getComponentRegistrationData() {
        return componentSynchronizer.getComponentRegistrationData();
    }

    public boolean updateRegistration(String componentName) {
        return componentSynchronizer.updateRegistration(componentName);
    }

    public void deleteComponentRegistrationData(List<String> componentNames) {
        componentSynchronizer.deleteComponentRegistrationData(componentNames);
    }

    @PreDestroy
    @Override
    public void stop() {
        if (scheduledExecutorService != null) {
            // Stops further periodic runs but does not wait for a sync already in progress.
            scheduledExecutorService.shutdown();
        }
    }

    // Gives the value read by the last synchronize call, or 180 if none was read.
    public int getRetryFrequency() {
        return retryFrequency;
    }
}
