package com.ericsson.cms.neptune.rabbitmq.workflow;

/**
 * Workflow queues; the name of each is its name on the broker.
 */
public enum WorkflowQueueType {
    ARCHIVE,
    ARCHIVERETRY
}
