/*
 * Checks the Aggregator's poll against the workflow server, which logs each alarm request it gets
 * and answers with the alarms the test set. The tests read that request log, wait for a poll the
 * timer makes on its own, and compare the aggregation service's alerts and summary after each
 * answer. Every test ends by polling in an empty answer.
 */
package com.ericsson.neptune.alerts.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ericsson.neptune.alerts.entity.AlertsSummary;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.WorkflowServer;

/**
 * The Aggregator's rules: which alarms it asks the workflow server for, when, and how an answer
 * replaces the action items.
 */
class AggregatorTest {

    static WorkflowServer workflowServer;

    @BeforeAll
    static void start() throws Exception {
        workflowServer = NeptuneTestServer.workflowServer();
        NeptuneTestServer.start();
    }

    @AfterEach
    void noAlarms() throws Exception {
        workflowServer.setAlarms("[]");
        new Aggregator().pollAlertProviders();
    }

    /**
     * Looked up anew on each call by its local name; the alerts and summary it returns reflect the
     * latest poll.
     */
    static IAlertsAggregationService aggregationService() {
        return InjectionUtil.injectInstance("cms/AlertsAggregationService/local", IAlertsAggregationService.class);
    }

    @Test
    void pollAsksForTheAlarmsSinceMidnightTimeIntervalDaysAgo() {
        new Aggregator().pollAlertProviders();
        List<String> requests = workflowServer.getAlarmRequests();
        // time_interval is 30 days: milliseconds past the int range
        assertEquals("startTime=" + LocalDate.now().minusDays(30) + " 00:00:00", requests.get(requests.size() - 1));
    }

    @Test
    void theTimerPollsWithoutBeingAsked() throws Exception {
        // Counts the requests already logged, then checks every 500 ms for a new one, failing if
        // none comes within 90 seconds. This means the timer has to fire without any call from the
        // test.
        int asked = workflowServer.getAlarmRequests().size();
        long end = System.currentTimeMillis() + 90000;
        while (workflowServer.getAlarmRequests().size() == asked) {
            assertTrue(System.currentTimeMillis() < end, "no poll within the poll interval");
            Thread.sleep(500);
        }
    }

    @Test
    void eachAnswerReplacesTheAlertsAndTheSummaryCountsThemBySeverity() throws Exception {
        String id = "Ingest-" + System.nanoTime();
        // Four alarms, two Error, one Warning and one Informational, give the counts 2, 1 and 1.
        workflowServer.setAlarms("[" + ActionItemsTest.alarm(id + "a", "Error") + ","
                + ActionItemsTest.alarm(id + "b", "Warning") + "," + ActionItemsTest.alarm(id + "c", "Informational")
                + "," + ActionItemsTest.alarm(id + "d", "Error") + "]");
        new Aggregator().pollAlertProviders();
        AlertsSummary summary = aggregationService().getSummary();
        assertEquals(2, summary.getTotalErrors());
        assertEquals(1, summary.getTotalWarnings());
        assertEquals(1, summary.getTotalInformationals());
        assertEquals(id + "a", aggregationService().getAlerts().get(0).getObjectId());

        // An empty answer leaves no alerts and zero errors, so each answer replaces the earlier
        // set instead of adding to it.
        workflowServer.setAlarms("[]");
        new Aggregator().pollAlertProviders();
        assertTrue(aggregationService().getAlerts().isEmpty());
        assertEquals(0, aggregationService().getSummary().getTotalErrors());
    }
}
