/*
 * Wraps a ScheduledThreadPoolExecutor to run jobs repeatedly at a fixed rate given in
 * milliseconds. start prestarts one core thread, and stop interrupts running jobs and drops
 * pending ones.
 */
package com.ericsson.neptune.alerts.ejb;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobScheduler {

	private ScheduledThreadPoolExecutor executor;
	
	public JobScheduler(int size) {
		executor = new ScheduledThreadPoolExecutor(size);
	}
	
	public void start() {
		executor.prestartCoreThread();
	}
	
	public Future<?> schedule(Runnable runnable, long delay, long period) {
    	// If a run overruns its period, the next one starts late instead of overlapping it.
    	return executor.scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS);
    }

    public void stop() {
    	executor.shutdownNow();
    }
    
    public void purge() {
    	executor.purge();
    }
    
    public ScheduledThreadPoolExecutor getExecutor() {
    	return executor;
    }
}
