package com.ericsson.cms.epgmgmt.job;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * Camel processor run as a step of a job. The job travels with the exchange as property
 * EXCHANGE_JOB_INSTANCE; while innerProcess runs, getJob() returns it on the processing thread.
 */
public abstract class AbstractManageableProcessor implements Processor {
    public static final String EXCHANGE_JOB_INSTANCE = "EXCHANGE_JOB_INSTANCE";

    private final ThreadLocal<Object> job = new ThreadLocal<Object>();

    @Override
    public void process(Exchange exchange) throws Exception {
        job.set(exchange.getProperty(EXCHANGE_JOB_INSTANCE));
        try {
            innerProcess(exchange);
        } finally {
            job.remove();
        }
    }

    /**
     * The step's work on the exchange.
     */
    public abstract void innerProcess(Exchange exchange) throws Exception;

    /**
     * The job of the exchange being processed on this thread, or null when it carries none.
     */
    public Object getJob() {
        return job.get();
    }
}
