package com.sysavio.workflow.driver.message.queue;

/**
 * The archive message processor of the archive consumer bean.
 */
public class ArchiveMessageProcessorImpl implements ArchiveMessageProcessor {
}
