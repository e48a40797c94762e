package com.sysavio.workflow.driver.message.queue;

/**
 * Handles the messages taken from the archive queue.
 */
public interface ArchiveMessageProcessor {
}
