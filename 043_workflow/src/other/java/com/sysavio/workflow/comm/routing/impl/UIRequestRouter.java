/*
 * Turns a UI request into a work-order creation command message and publishes it through the
 * registered IMessageProducer under component type WORKFLOW_UI. It returns publish's String
 * result.
 */
package com.sysavio.workflow.comm.routing.impl;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.template.internal.TemplateNameUtil;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageBuilder;
import com.sysavio.workflow.message.createid.CreateIDContextFactory;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.IMessageProducer;
import com.sysavio.workflow.message.producer.MessagePublishException;

import java.util.Map;

public class UIRequestRouter {
    
    public String send(String name, ProcessPriority priority, Map<String, Object> variables) throws MessagePublishException {        
        WorkflowMessage message = buildWorkOrderCreationMessage(name, priority, variables);
        // The producer is looked up on every call. Any MessagePublishException from publish
        // reaches the caller unchanged.
        IMessageProducer messageProducer = (IMessageProducer) ServiceRegistry.getDefault().lookup(IMessageProducer.class);
        return messageProducer.publish(ComponentType.WORKFLOW_UI, message);
    }
    
    private WorkflowMessage buildWorkOrderCreationMessage(String name, ProcessPriority priority, Map<String, Object> variables) {
        // Each message gets a fresh Java UUID as its create id, and the name passes through
        // TemplateNameUtil. Because of priority.toString(), a null priority throws
        // NullPointerException before anything is published.
        return new WorkflowMessageBuilder()
                .createMessage("010150")
                .createCommand()
                .createId(createUUID())
                .templateName(TemplateNameUtil.getTemplateName(name))
                .priority(priority.toString())
                .variables(variables)
                .build();
    }
    
    private String createUUID() {
        return CreateIDContextFactory.createJavaUUIDGenerator().newUUID();
    }
}
