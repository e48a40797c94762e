package com.ericsson.cms.neptune.rabbitmq.workflow;

/**
 * Names of the work order exchange and of its main and bypass queues. Components' messages reach
 * the exchange with their component name as routing key.
 */
public interface IRabbitMQDeclarer {
    public static final String EXCHANGE_NAME = "WORKORDER";
    public static final String QUEUE_NAME = "WORKORDER";
    public static final String BYPASS_QUEUE_NAME = "WORKORDERBYPASS";
}
