/*
 * Releases a task's resources at the end of a Camel route. It drops the plugin bean property from
 * the exchange, then clears the in-memory H2 objects and shuts down the replicator through a store
 * obtained from the injected factory. At debug level it then logs the replicator writer threads
 * still alive. The factory must be set through setDbStoreFactory before innerProcess runs.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CleanResourceProcessor extends AbstractManageableProcessor {
    private static Logger logger = LoggerFactory.getLogger(CleanResourceProcessor.class);
    private EpgDbStoreFactory dbStoreFactory;

    @Override
    public void innerProcess(Exchange exchange) throws Exception {
        Job job = (Job) this.getJob();
        logger.info("Clean The Plugin in Exchange");
        // Removing this property drops the exchange's reference to the plugin bean instance, so
        // later route steps no longer see it.
        exchange.removeProperties("EXCHANGE_PLUGIN_BEAN_INSTANCE");
        // If dbStoreFactory was never injected, this line throws NullPointerException before any
        // cleanup happens.
        EpgDbStore epgDbStore = dbStoreFactory.create();
        // Only SQLException is caught and logged, so a failed cleanup does not fail the exchange,
        // and shutdownReplicator still runs. Other exceptions propagate.
        try {
            logger.info("Clean Memory DB for data handling for Task {}", job.getTask().getTaskIdPhase());
            try {
                epgDbStore.cleanupAllH2Objects();
            } finally {
                epgDbStore.shutdownReplicator();
            }
            logger.info("Done to release resource for Task {}", job.getTask().getTaskIdPhase());
            // This runs only when both cleanup calls succeed, so the logged threads show what
            // survived the replicator shutdown.
            printThread();
        } catch (SQLException e) {
            logger.warn("Fail to release resesource due to " + e.getMessage(), e);
        }
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbStoreFactory = dbOperationFactory;
    }

    private void printThread() {
        // The guard skips the full thread dump unless debug logging is on, because dumping every
        // thread with its locked monitors and synchronizers is expensive.
        if (logger.isDebugEnabled()) {
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            ThreadInfo[] threadInfos = threadMXBean.dumpAllThreads(true, true);
            List<ThreadInfo> replicatorThreads = Arrays.stream(threadInfos)
                    .filter(e -> e.getThreadName().contains("EPG_Replicator_DBWRITER_")).collect(Collectors.toList());
            logger.debug("EPG_Replicator_DBWRITER_ thread count: {}", replicatorThreads.size());
            replicatorThreads.forEach(e -> logger.debug(e.toString()));
        }
    }
}
