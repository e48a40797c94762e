package com.sysavio.workflow.message.producer;

/**
 * Publishes workflow messages to RabbitMQ, waiting for the broker's publish confirm.
 */
public class MessageProducer {
    /**
     * How long, in milliseconds, a publish waits for its confirm.
     */
    private volatile Integer waitForConfirmMilli;

    public void setWaitForConfirmMilli(Integer waitForConfirmMilli) {
        this.waitForConfirmMilli = waitForConfirmMilli;
    }
}
