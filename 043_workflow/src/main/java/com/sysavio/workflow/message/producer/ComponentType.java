package com.sysavio.workflow.message.producer;

/**
 * The components that send workflow messages. The name of each is its routing key on the work
 * order exchange.
 */
public enum ComponentType {
    WORKFLOW_UI,
    RESOURCE_01VF14
}
