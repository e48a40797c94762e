/*
 * Polls an external alarm workflow for recent alerts over JMS and hands the parsed list to the
 * alerts aggregation service. The class is a Runnable, and each run polls only when the local node
 * is the cluster master. A poll builds a request URL from a configured look-back in days and sends
 * it as a property of a message carrying a temporary reply queue. It then waits once, up to the
 * response timeout, for a JSON text reply. The JNDI context is shared between runs but closed and
 * cleared after each poll. The constructor also creates, registers and starts a replicated alerts
 * cache.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.sysavio.neptune.actionItems.cache.ICacheService;
import com.sysavio.neptune.actionItems.cache.ReplicatedCompositeCache;
import com.sysavio.neptune.actionItems.cache.Service;
import com.sysavio.neptune.actionItems.cache.ServiceRegistry;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class Aggregator implements Runnable {
    
    /**
     * Settings group that holds the look-back interval; the value under TIME_INTERVAL_SETTING is a
     * whole number of days.
     */
    private final static String ALERT_TIME_INTERVAL_SETTING = "com.ericsson.cms.neptune.uialerts.timeinterval";
    
    private final static String TIME_INTERVAL_SETTING = "time_interval";

    public static final String PROVIDER_URL = "https://app:8443/v1/workflow/alarms";
    
    private static final Logger logger = Logger.getLogger(Aggregator.class);
    
    /**
     * Milliseconds that a poll waits for the single reply message before giving up with no update.
     */
    private int responseTimeout = 10000;
    
    private String alertQueueName = "queue/AlertCmdQueue";
    
    /**
     * Stays null when the no-argument test constructor is used, so getCache then returns null.
     */
    private ICacheService<List<Alert>> alertsCache;
    
    private final static String ALERTS_CACHE_NAME = "alertsCache";
    
    IAlertsAggregationService alertsAggregationService = (IAlertsAggregationService) InjectionUtil.injectInstance("cms/AlertsAggregationService/local", IAlertsAggregationService.class);
    
    ISettingsService configService = (ISettingsService) InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
            
    private IClusterService clusterService;
    
    private Context context;

    @VisibleForTesting
    Aggregator() {
    }

    /**
     * The cache must be registered in the default ServiceRegistry under its service name and
     * started before other code can look it up there.
     */
    public Aggregator(int responseTimeout,int alertsCacheSize) {
        this.responseTimeout = responseTimeout;
        alertsCache = new ReplicatedCompositeCache<>(ALERTS_CACHE_NAME, alertsCacheSize);
        addService(alertsCache);
    }
    
    public ICacheService<List<Alert>> getCache() {
        return alertsCache;
    }
    
    private void addService(Service service) {
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        service.start();
    }

    @Override
    public void run() {
        // Only the master polls, so a cluster sends one request per scheduled run rather than one
        // per node.
        if (getClusterService().isMaster()) {
            pollAlertProviders();  
        }
    }
    
    @VisibleForTesting
    void pollAlertProviders() {
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The setting is parsed outside the try block, so a non-numeric value throws
        // NumberFormatException out of this method instead of being logged.
        int daysDuration = Integer.parseInt(configService.getProperties(ALERT_TIME_INTERVAL_SETTING).get(TIME_INTERVAL_SETTING));
        // The 24L makes the product a long, so large day counts do not overflow int; with 7 days
        // the start is 604800000 ms before now.
        Date dateBefore = new Date(System.currentTimeMillis() - daysDuration * 24L * 3600 * 1000);
        logger.debug("Polling Date: " + dateFormat.format(dateBefore));
        
        try {
            // Reuses a context injected through setContext, but the finally block nulls the field,
            // so later polls each create a fresh InitialContext.
            context = (context == null)? new InitialContext() : context;
            
            QueueConnectionFactory queueFactory;
            queueFactory = (QueueConnectionFactory) context.lookup("JmsXA");
            try(QueueConnection queueConnection = queueFactory.createQueueConnection();) {
                
                try(QueueSession queueSession =
                        queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);) {
                    Queue queue = (Queue) context.lookup(alertQueueName);
                    try (QueueSender queueSender = queueSession.createSender(queue);){
                        queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                        
                        // The reply comes back on this temporary queue, named in JMSReplyTo, so
                        // only this session receives its answer.
                        TemporaryQueue serverResponseQueue = queueSession.createTemporaryQueue();
                        // Only the day part of the start date is kept and the time is forced to
                        // midnight; URLEncoder then turns the space into '+' and each ':' into
                        // %3A.
                        StringBuilder startTime = new StringBuilder(dateFormat.format(Long.valueOf(dateBefore.getTime())))
                                .append(" 00:00:00");
                        StringBuilder url = new StringBuilder(PROVIDER_URL).append("?startTime=")
                                .append(URLEncoder.encode(startTime.toString(), "UTF-8"));

                        logger.debug("URL: " + url.toString());
                        ObjectMessage message = queueSession.createObjectMessage();
                        message.setJMSReplyTo(serverResponseQueue);
                        message.setStringProperty("url", url.toString());

                        queueSender.send(message);
                        // The connection must be started before the consumer can receive anything;
                        // sending does not need it.
                        queueConnection.start();

                        List<Alert> allAlerts = new ArrayList<>();

                        long lStartTime = System.nanoTime();
                        boolean isUpdateNeeded = false;
                        try (MessageConsumer consumer = queueSession.createConsumer(serverResponseQueue);){
                            long providerStart = System.currentTimeMillis();
                            // Blocks for at most responseTimeout ms and returns null on timeout,
                            // in which case the stored alerts are left as they were.
                            Message response = consumer.receive(responseTimeout);
                            long providerEnd = System.currentTimeMillis();
                            logger.debug("Received provider message after: " + (providerEnd - providerStart) + " millis");
                            if (response != null) {
                                // A reply that is not a TextMessage throws ClassCastException,
                                // which the outer catch logs.
                                String jSonString = ((TextMessage) response).getText();
                                // An empty or null body does not set isUpdateNeeded, so it never
                                // clears the existing alerts; an empty JSON array "[]" does
                                // replace them with an empty list.
                                if (jSonString != null && !jSonString.isEmpty()) {
                                    allAlerts.addAll(getAlertsFromJsonString(jSonString));
                                    isUpdateNeeded = true;
                                }
                            }
                        }

                        long lEndTime = System.nanoTime();
                        long difference = lEndTime - lStartTime;
                        logger.debug("Elapsed milliseconds building provider responses: " + difference / 1000000L);
                        logger.debug("Total # of alerts from polled alert providers: " + allAlerts.size());
                        if (isUpdateNeeded) {
                            alertsAggregationService.setAlerts(allAlerts);
                        }
                    }
                }  
            }
        } catch (Exception e) {
            logger.error("Exception while sending the event", e);
        } finally {
            // Runs on success and failure, so a context is never reused across polls.
            try {
                if (context != null) {
                    context.close();
                    context = null;
                }
            } catch (Exception e) {
                logger.error("Failed to close the JMS session and context", e);
            }
        }
    }
    
    /**
     * Building a List-of-Alert JavaType makes Jackson create Alert objects rather than maps;
     * malformed JSON throws and ends the poll through the outer catch.
     */
    private List<Alert> getAlertsFromJsonString(String jsonString) throws JsonProcessingException, ClassNotFoundException{
        ObjectMapper mapper = new ObjectMapper();
        Class<?> clz = Class.forName(Alert.class.getName());
        JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, clz);

        return mapper.readValue(jsonString, type);
    }
    
    /**
     * Looked up once and then cached in the field for later runs.
     */
    private IClusterService getClusterService(){
        if(clusterService == null){
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }
    
    @VisibleForTesting
    void setContext(Context context) {
    	this.context = context;
    }
}
