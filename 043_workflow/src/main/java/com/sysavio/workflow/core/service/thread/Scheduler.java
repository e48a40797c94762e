package com.sysavio.workflow.core.service.thread;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A named pool of worker threads that runs submitted tasks in the order they arrive.
 */
public class Scheduler<T> {
    private final ThreadPoolExecutor executor;

    /**
     * @param name prefix of the worker thread names
     * @param corePoolSize threads kept running
     * @param maxPoolSize most threads at once
     */
    public Scheduler(String name, int corePoolSize, int maxPoolSize) {
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactoryBuilder().setNameFormat(name + "-%d").build());
    }

    public Future<T> schedule(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * Lets the tasks already scheduled finish and takes no new ones.
     */
    public void stop() {
        executor.shutdown();
    }
}
