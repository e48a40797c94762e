package com.sysavio.workflow.driver.message.queue;

/**
 * Consumer of the archive queue; its messages go to the archive message processor.
 */
public class ArchiveMessageConsumer {
    private ArchiveMessageProcessor archiveMessageProcessor;

    public void setArchiveMessageProcessor(ArchiveMessageProcessor archiveMessageProcessor) {
        this.archiveMessageProcessor = archiveMessageProcessor;
    }
}
