package com.ericsson.cms.neptune.rabbitmq.workflow;

/**
 * Workflow exchanges; the name of each is its name on the broker.
 */
public enum WorkflowExchangeType {
    ARCHIVED,
    ARCHIVEDDLX
}
