/*
 * Registers a WorkOrderMessageConsumer as a Spring bean named workflowMessageByPassConsumer, built
 * with its no-argument constructor and no further setup.
 */
package com.sysavio.workflow.driver.message.config;

import com.sysavio.workflow.driver.message.queue.WorkOrderMessageConsumer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WorkflowCreationConsumerConfiguration {
    @Bean
    public WorkOrderMessageConsumer workflowMessageByPassConsumer() {
        return new WorkOrderMessageConsumer();
    }
}
