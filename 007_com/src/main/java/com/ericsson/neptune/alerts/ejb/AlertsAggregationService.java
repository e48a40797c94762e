/*
 * Starts with the application and reads the polling settings, then schedules a recurring
 * Aggregator job that gathers alerts from every provider. The alerts live in a cache looked up in
 * ServiceRegistry under "alertsCache"; the Aggregator registers that cache when it is constructed.
 * After each poll the Aggregator calls setAlerts, which replaces the cached list. getAlerts
 * returns a copy of the list and getSummary counts it by severity. Concurrency is bean-managed, so
 * the synchronized keyword on the three public methods is what serialises access. When
 * poll_interval is zero, no job is scheduled.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.alerts.entity.AlertsSummary;
import com.ericsson.neptune.alerts.entity.SeverityType;
import com.sysavio.neptune.actionItems.cache.ICacheService;
import com.sysavio.neptune.actionItems.cache.ServiceRegistry;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

@Startup
@Singleton(name = "Neptune:service=com.sysavio.neptune.alerts.service.IAlertAggregationService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAlertsAggregationService.class)
@DependsOn(value = { "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService" })
public class AlertsAggregationService implements IAlertsAggregationService {

    private static final String ALERTS_CACHE_KEY = "cachekey";

    private static final Logger logger = Logger.getLogger(AlertsAggregationService.class);

    private static final String ALERT_TIME_INTERVAL = "com.ericsson.cms.neptune.uialerts.timeinterval";

    // This is the upper bound set on the scheduler's executor pool, which starts with the size
    // passed to JobScheduler.
    private static final int ALERT_MAX_THREADS = 4;

    // These defaults apply to whatever the settings parse does not reach. The keys are parsed in
    // order, so if wait_time is bad, pollInterval is already set while waitTime stays 0, and a job
    // is still scheduled.
    int waitTime = 0;
    int pollInterval = 0;
    int readTimeout = 10000;
    int alertsCacheSize = 4096;

    private JobScheduler scheduler;

    @EJB
    private ISettingsService settingsService;

    @PostConstruct
    public void start() throws Exception {

        try {
            // Integer.parseInt on a missing key (null) throws NumberFormatException, which is the
            // only exception caught here.
            Map<String, String> settings = settingsService.getProperties(ALERT_TIME_INTERVAL);

            pollInterval = Integer.parseInt(settings.get("poll_interval"));
            waitTime = Integer.parseInt(settings.get("wait_time"));
            readTimeout = Integer.parseInt(settings.get("read_timeout"));
            alertsCacheSize = Integer.parseInt(settings.get("alerts_cache_size"));
        }
        catch (NumberFormatException e) {
            logger.error("Unable to parse Aggregator poll_Interval, waitTime, or read_timeout setting.", e);
        }

        // A poll interval of zero, whether configured or left at the default because parsing
        // failed first, disables polling.
        if (pollInterval == 0) {
            return;

        }

        scheduler = new JobScheduler(1);
        scheduler.getExecutor().setMaximumPoolSize(ALERT_MAX_THREADS);
        // schedule job to run every pollInterval milliseconds
        scheduler.schedule(new Aggregator(readTimeout, alertsCacheSize), waitTime, pollInterval);
        // pollInterval is in milliseconds, so 60000 logs "every 60 secs".
        logger.info("Alert aggregation job scheduled every " + pollInterval / 1000 + " secs");

    }

    @PreDestroy
    private void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a poll that is in progress, and clearing the field makes a
            // repeated stop do nothing.
            scheduler.getExecutor().shutdownNow();
            scheduler = null;
        }
    }

    // cache to share alerts
    private void populateCache(List<Alert> alertList) {
        getCache().add(ALERTS_CACHE_KEY, alertList);
    }

    private void emptyCache() {
        getCache().remove(ALERTS_CACHE_KEY);
    }

    // The cast is unchecked. The lookup is repeated on every call, so callers see whatever is
    // registered at that moment.
    private ICacheService<List<Alert>> getCache() {
        return (ICacheService<List<Alert>>) ServiceRegistry.getDefault().lookup(
                "alertsCache");
    }

    /**
     * Builds the alerts summary from all the aggregated alerts in the cache.
     * 
     * @return Summary of consolidated alerts from all the providers.
     */
    @Override
    public synchronized AlertsSummary getSummary() {

        long lStartTime = System.nanoTime();
        AlertsSummary sum = new AlertsSummary();
        int errors = 0;
        int warnings = 0;
        int informationals = 0;

        // If nothing is registered yet, an all-zero summary is returned.
        if (getCache() == null) {
            return sum;
        }

        List<Alert> alerts = getCache().get(ALERTS_CACHE_KEY);
        if (alerts != null && !alerts.isEmpty()) {

            for (Alert alert : alerts) {
                // Alerts with any other severity, or a null severity, are counted in none of the
                // totals.
                if (alert.getSeverity() == SeverityType.Error) {
                    errors++;
                }
                else if (alert.getSeverity() == SeverityType.Warning) {
                    warnings++;
                }
                else if (alert.getSeverity() == SeverityType.Informational) {
                    informationals++;
                }
            }
        }
        sum.setTotalErrors(errors);
        sum.setTotalWarnings(warnings);
        sum.setTotalInformationals(informationals);

        long lEndTime = System.nanoTime();
        long difference = lEndTime - lStartTime;
        logger.debug("Elapsed milliseconds in getSummary : " + difference / 1000000);
        return sum;
    }

    /**
     * Retrieve all alerts from cache.
     * 
     * @return List of alerts.
     */
    @Override
    public synchronized List<Alert> getAlerts() {

        long lStartTime = System.nanoTime();
        // A fresh list is returned so callers can modify it without changing the cached list; the
        // Alert objects themselves are shared.
        List<Alert> alertsList = new ArrayList<Alert>();
        if (getCache() == null) {
            return alertsList;
        }
        List<Alert> alerts = getCache().get(ALERTS_CACHE_KEY);
        if (alerts != null && !alerts.isEmpty()) {
            alertsList.addAll(alerts);
        }
        long lEndTime = System.nanoTime();
        long difference = lEndTime - lStartTime;
        logger.debug("Elapsed milliseconds in getAlerts : " + difference / 1000000);
        return alertsList;

    }

    /**
     * Set the alerts to the list specified.
     * 
     * @param alerts
     *            The list of alerts.
     */
    @Override
    public synchronized void setAlerts(List<Alert> alerts) {
        long lStartTime = System.nanoTime();
        // The cache is cleared first, so a null or empty argument leaves no entry and readers then
        // see zero alerts.
        emptyCache();
        if (alerts != null && !alerts.isEmpty()) {
            populateCache(alerts);
        }
        long lEndTime = System.nanoTime();
        long difference = lEndTime - lStartTime;
        logger.debug("Elapsed milliseconds in setAlerts : " + difference / 1000000);
    }
}
