package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.Task;

/**
 * A running execution of an EPG task, handed to the processors of the task's route.
 */
public interface Job {
    /**
     * The task this job executes.
     */
    public Task getTask();
}
