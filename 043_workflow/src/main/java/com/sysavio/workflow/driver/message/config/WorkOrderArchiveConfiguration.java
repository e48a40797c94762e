/*
 * Declares the RabbitMQ topology for archiving work orders and wires up the archive consumer.
 * archiveDeclarables builds two direct exchanges and two durable queues. The archive queue takes
 * messages sent to the archive exchange under its own queue name, plus anything arriving on the
 * dead-letter exchange with key "#". The retry queue is bound to the archive exchange under its
 * own name and dead-letters to that dead-letter exchange with key "#". So a message rejected or
 * expired in the retry queue lands back on the archive queue.
 */
package com.sysavio.workflow.driver.message.config;

import com.ericsson.cms.neptune.rabbitmq.workflow.WorkflowExchangeType;
import com.ericsson.cms.neptune.rabbitmq.workflow.WorkflowQueueType;
import com.sysavio.workflow.driver.message.queue.ArchiveMessageConsumer;
import com.sysavio.workflow.driver.message.queue.ArchiveMessageProcessorImpl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WorkOrderArchiveConfiguration {
    public static final String ARCHIVED_DLX_EXCHANGE_NAME = WorkflowExchangeType.ARCHIVEDDLX.toString();
    public static final String ARCHIVED_EXCHANGE_NAME = WorkflowExchangeType.ARCHIVED.toString();
    public static final String ARCHIVED_QUEUE_NAME =  WorkflowQueueType.ARCHIVE.toString();
    public static final String ARCHIVED_RETRY_QUEUE_NAME =  WorkflowQueueType.ARCHIVERETRY.toString();
    
    /**
     * Used as a literal routing key. On a direct exchange "#" is not a wildcard, so it matches
     * only because the retry queue dead-letters with exactly this key.
     */
    public static final String MATCH_ALL = "#";
    
    @Bean
    public Declarables archiveDeclarables() {
        Exchange archvedExchange = ExchangeBuilder.directExchange(ARCHIVED_EXCHANGE_NAME).durable(false).build();
        Exchange archvedDlxExchange = ExchangeBuilder.directExchange(ARCHIVED_DLX_EXCHANGE_NAME).durable(false).build();
        
        Queue archivedRetryQueue = QueueBuilder.durable(ARCHIVED_RETRY_QUEUE_NAME).withArguments(getDlxQueueAgrument()).build();
        Queue archivedQueue = QueueBuilder.durable(ARCHIVED_QUEUE_NAME).build();
        
        Binding dlxBinding = BindingBuilder.bind(archivedQueue).to(archvedDlxExchange).with(MATCH_ALL).noargs();
        Binding archivedBinding = BindingBuilder.bind(archivedQueue).to(archvedExchange).with(ARCHIVED_QUEUE_NAME).noargs();
        Binding retryBinding = BindingBuilder.bind(archivedRetryQueue).to(archvedExchange).with(ARCHIVED_RETRY_QUEUE_NAME).noargs();
        
        return new Declarables(new Declarable[] {archvedExchange, archvedDlxExchange,  
                archivedRetryQueue, archivedQueue, dlxBinding, archivedBinding, retryBinding});
    }
    
    @Bean
    public ArchiveMessageConsumer archiveMessageConsumer() {
    	ArchiveMessageConsumer archiveMessageConsumer = new ArchiveMessageConsumer();
    	// The processor is set here by hand rather than injected by Spring, so this bean owns its
    	// own ArchiveMessageProcessorImpl instance.
    	archiveMessageConsumer.setArchiveMessageProcessor(new ArchiveMessageProcessorImpl());
        return archiveMessageConsumer;
    }
    
    /**
     * Only the retry queue gets these arguments; the archive queue is declared without a
     * dead-letter target.
     */
    private static Map<String, Object> getDlxQueueAgrument() {
        Map<String, Object> agrument = new HashMap<>();
        agrument.put("x-dead-letter-exchange", ARCHIVED_DLX_EXCHANGE_NAME);
        agrument.put("x-dead-letter-routing-key", MATCH_ALL);
        return agrument;
    }
}
