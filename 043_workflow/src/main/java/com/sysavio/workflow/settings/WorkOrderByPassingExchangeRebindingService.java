/*
 * Keeps the main exchange's routing in line with the set of component types whose work-order
 * messages go to the bypass queue. updateExchangeBinding turns the components into names. When
 * those names differ from the last applied set, or nothing has run yet, it schedules update on the
 * internal scheduler, but only on the cluster master. update rebinds every ComponentType and
 * records the applied names in byPassFilters, which isFilterChanged compares against. start must
 * run before updateExchangeBinding because start creates the scheduler; stop shuts the scheduler
 * down.
 */
package com.sysavio.workflow.settings;

import com.ericsson.cms.neptune.rabbitmq.workflow.IRabbitMQDeclarer;
import com.google.common.collect.Lists;
import com.sysavio.neptune.actionItems.cache.Service;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.driver.internal.ServiceLookup;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.IWorkOrderByPassingExchangeRebindingService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class WorkOrderByPassingExchangeRebindingService implements IWorkOrderByPassingExchangeRebindingService, Service {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkOrderByPassingExchangeRebindingService.class);
    
    private static final String EXCHANGE_BINDING_SERVICE = "RabbitMQ-Exchange-Binding";
    /**
     * Holds the names last applied successfully. It is guarded by its own monitor because the
     * caller reads it while the scheduled task writes it.
     */
    private List<String> byPassFilters = new ArrayList<>();
    /**
     * Lets the first call through even when its list matches the empty initial filters.
     */
    private volatile boolean bindingInited = false;
    private RabbitTemplate rabbitTemplate;
    private Scheduler<Void> scheduler;
    
    public WorkOrderByPassingExchangeRebindingService(RabbitTemplate rabbitTemplate) {
        this.rabbitTemplate = rabbitTemplate;
    }
    
    @Override
    public String getServiceName() {
        return EXCHANGE_BINDING_SERVICE;
    }
    
    @Override
    public void start() {
        //Internal scheduler that runs the binding updates
        scheduler = new Scheduler<Void>(EXCHANGE_BINDING_SERVICE, 2, 2);
    }
    
    @Override
    public void updateExchangeBinding(List<ComponentType> components) {
        final List<String> newByPassFilters = getFilters(components);
        if(isFilterChanged(newByPassFilters) || !bindingInited) {
            try {
                if(ServiceLookup.findClusterService().isMaster()) {
                    scheduler.schedule(() -> update(newByPassFilters));
                }
                // This flag is set on non-master nodes too, where byPassFilters stays unchanged.
                // There a non-empty list keeps reading as changed, so mastership is checked again
                // on every call.
                bindingInited = true;
            } catch( Exception e) {
                LOGGER.error("Failed to create binding for bypass message", e);
            }
        }
        
    }
    
    /**
     * synchronized so that two scheduled runs on this instance cannot change bindings at the same
     * time.
     */
    private synchronized Void update(final List<String> newByPassFilters) {
        List<String> allComponents = getAllComponentNames();
        List<String> byPassComponents = newByPassFilters;
        try {
            // Every ComponentType name is first routed to the main queue, then the bypass names
            // are moved over. The second loop must follow the first or its moves would be undone.
            // In each pair, binding comes before unbinding, so a name never goes without a queue.
            // Example: values A, B, C with bypass [B] end with A and C on QUEUE_NAME and B on
            // BYPASS_QUEUE_NAME.
            rabbitTemplate.execute(channel -> {
                if(isNotEmpty(allComponents)) {
                    for (String name : allComponents) {
                        channel.queueBind(IRabbitMQDeclarer.QUEUE_NAME, IRabbitMQDeclarer.EXCHANGE_NAME, name);
                        channel.queueUnbind(IRabbitMQDeclarer.BYPASS_QUEUE_NAME, IRabbitMQDeclarer.EXCHANGE_NAME, name);
                    }
                }
                if(isNotEmpty(byPassComponents)) {
                    for (String name : byPassComponents) {
                        channel.queueBind(IRabbitMQDeclarer.BYPASS_QUEUE_NAME, IRabbitMQDeclarer.EXCHANGE_NAME, name);
                        channel.queueUnbind(IRabbitMQDeclarer.QUEUE_NAME, IRabbitMQDeclarer.EXCHANGE_NAME, name);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            LOGGER.error("Failed to create binding for component type", e);
            return null;
        }
        // Recorded only when the channel work succeeded, so a failed list is retried.
        synchronized (byPassFilters) {
            byPassFilters.clear();
            byPassFilters.addAll(newByPassFilters);
        }
        
        return null;
    }
    
    private boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
    
    private List<String> getAllComponentNames() {
        return getFilters(Lists.newArrayList(ComponentType.values()));
    }
    
    private List<String> getFilters(List<ComponentType> components) {
        List<String> filters = Lists.newArrayList();
        for (ComponentType componentType : components) {
            filters.add(componentType.toString());
        }
        return filters;
    }
    
    private boolean isFilterChanged(List<String> filters){
        boolean isSame;
        synchronized (byPassFilters) {
            // Containment is checked both ways, so order and duplicates are ignored: [A, B] and
            // [B, A] count as unchanged.
            isSame = byPassFilters.containsAll(filters) && filters.containsAll(byPassFilters);
        }
        return !isSame;
    }
    
    @Override
    public void stop() {
        scheduler.stop();
    }
}
