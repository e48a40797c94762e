/*
 * Reacts to setting changes under the workflow application path. It reads
 * rabbitmq.producer.timeout and applies it as the MessageProducer's wait for publish confirms.
 */
package com.sysavio.workflow.settings;

import com.sysavio.workflow.core.util.Configuration;
import com.sysavio.workflow.driver.internal.ServiceLookup;
import com.sysavio.workflow.message.producer.MessageProducer;

import java.util.Map;

import org.springframework.util.Assert;

public class RabbitMqSettingUpdateListener implements ISettingUpdateListenter {
    
    private static final String WORKFLOW_APPLICATION_PATH = "com.sysavio.workflow.application";
    //How long the producer waits for a publish confirm
    private static final String PRODUCER_TIMEOUT_NAME = "rabbitmq.producer.timeout";

    @Override
    public String getPath() {
        return WORKFLOW_APPLICATION_PATH;
    }

    @Override
    public void changed(Map<String, String> setting) {
        Integer timeOut = getProducerTimeOut(setting);
        // The service is looked up on every change with 5 * 1000L and 500L as arguments. A null
        // result makes Assert.notNull throw IllegalArgumentException, so the timeout is never
        // applied.
        MessageProducer service = (MessageProducer) ServiceLookup.findService(MessageProducer.class, 5 * 1000L, 500L);
        Assert.notNull(service, "Cannot find the MessageProducer service");
        service.setWaitForConfirmMilli(timeOut);
    }
    
    private Integer getProducerTimeOut(Map<String, String> setting){
        // Integer.MAX_VALUE is the default passed to toInteger for this key.
        return Configuration.toInteger(setting.get(PRODUCER_TIMEOUT_NAME), Integer.MAX_VALUE);
    }

}
