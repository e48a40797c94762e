package com.ericsson.cms.epgmgmt.entity;

/**
 * An EPG task, as the job framework hands it to the processors of a task's route.
 */
public class Task extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The task id as written after "Task" in log lines, e.g. "[12]".
     */
    public String getTaskIdPhase() {
        return "[" + id + "]";
    }
}
