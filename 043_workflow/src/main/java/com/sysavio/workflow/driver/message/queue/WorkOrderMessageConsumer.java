package com.sysavio.workflow.driver.message.queue;

/**
 * Consumer of work order creation messages.
 */
public class WorkOrderMessageConsumer {
}
