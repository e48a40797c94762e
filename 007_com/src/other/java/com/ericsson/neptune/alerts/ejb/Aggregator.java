/*
 * Runnable poll job that does work only on the cluster master. It sends one request per configured
 * alert provider to the alert command queue and waits for the replies on a temporary queue. It
 * parses each JSON reply into Alert objects and hands the combined list to the aggregation
 * service. Constructing the job creates the alerts cache and registers and starts it in
 * ServiceRegistry, which is where the aggregation service reads it. Replies are matched to
 * requests only by count. A static helper loads properties from a file under the install folder.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.neptune.actionItems.cache.ICacheService;
import com.sysavio.neptune.actionItems.cache.ReplicatedCompositeCache;
import com.sysavio.neptune.actionItems.cache.Service;
import com.sysavio.neptune.actionItems.cache.ServiceRegistry;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.settings.ejb.dao.SettingsDefinitionDAO;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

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
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class Aggregator implements Runnable {

    private static final String PROPERTIES_FILE = "conf/neptune/alerts.properties";

    private static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";

    private static final String BASE_ALERT_SETTING = "com.ericsson.cms.neptune.uialerts";
    private static final String ALERT_TIME_INTERVAL_SETTING = "com.ericsson.cms.neptune.uialerts.timeinterval";
    private static final String TIME_INTERVAL_SETTING = "time_interval";
    private static final String PROVIDER_URL_SETTING = "provider.url";

    private static final Logger logger = Logger.getLogger(Aggregator.class);

    /**
     * The constructor replaces this, and it is used as the maximum wait for each reply.
     */
    private int responseTimeout = 10000; // read timeout
    private String alertQueueName = "queue/AlertCmdQueue";

    private ICacheService<List<Alert>> alertsCache;
    private static final String ALERTS_CACHE_NAME = "alertsCache";
    /**
     * Field initialisers run before the constructor body, so both services are looked up when the
     * job is built.
     */
    IAlertsAggregationService alertsAggregationService = (IAlertsAggregationService) InjectionUtil.injectInstance(
            "cms/AlertsAggregationService/local",
            IAlertsAggregationService.class);

    ISettingsService configService = (ISettingsService) InjectionUtil.injectInstance(
            "cms/SettingsService/local",
            ISettingsService.class);
    private IClusterService clusterService;

    public Aggregator(int responseTimeout, int alertsCacheSize) {
        this.responseTimeout = responseTimeout;
        // Registering the cache in the constructor makes it available to readers as soon as the
        // job is created, before its first run.
        this.alertsCache = new ReplicatedCompositeCache<List<Alert>>(ALERTS_CACHE_NAME, alertsCacheSize);
        addService(alertsCache);

    }

    public ICacheService<List<Alert>> getCache() {
        return alertsCache;

    }

    private void addService(Service service) {
        // The cache is registered under its service name before it is started.
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        service.start();
    }

    @Override
    public void run() {
        // only do if master
        if (getClusterService().isMaster()) {
            pollAlertProviders();
        }

    }

    /**
     * Retrieves all the configured alert providers, retrieves the alerts for each provider, consolidates them and
     * hands the list of alerts for all the providers to the aggregation service.
     */
    private void pollAlertProviders() {
        Context context = null;
        QueueSession queueSession = null;
        QueueConnection queueConnection = null;

        List<Alert> allAlerts = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Days are converted with long arithmetic: 7 days gives 7 × 24 × 3600 × 1000 = 604,800,000
        // ms, and the 24L keeps larger day counts from overflowing int. This runs before the try,
        // so a bad time_interval throws out of run instead of being logged below.
        int daysDuration = Integer.parseInt(configService.getProperties(ALERT_TIME_INTERVAL_SETTING).get(TIME_INTERVAL_SETTING));
        Date dateBefore = new Date(System.currentTimeMillis() - daysDuration * 24L * 3600 * 1000);
        if (logger.isDebugEnabled()) {
            logger.debug("Polling Date: " + dateFormat.format(dateBefore));
        }

        try {
            context = new InitialContext();
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) context
                    .lookup("java:/JmsXA");
            queueConnection = queueFactory.createQueueConnection();
            queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            Queue queue = (Queue) context.lookup(alertQueueName);
            QueueSender queueSender = queueSession.createSender(queue);
            queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            // Every request names this temporary queue as its reply destination, so all replies
            // for this poll arrive in one place.
            TemporaryQueue replyQueue = queueSession.createTemporaryQueue();
            String providerURL;
            int messageCount = 0;
            for (SettingGroup g : SettingsDefinitionDAO.getInstance()
                    .findSettingDefinitionsByParentPath(BASE_ALERT_SETTING)) {
                providerURL = configService.getProperties(g.getPath()).get(
                        PROVIDER_URL_SETTING);
                logger.debug("provider URL: " + providerURL);
                // Providers with no URL get no request and are not counted, so no reply is awaited
                // for them.
                if (providerURL == null || providerURL.isEmpty()) {
                    continue;

                }

                // Request all alerts since the start of the day daysDuration days ago.
                StringBuilder startTime = new StringBuilder(dateFormat.format(dateBefore.getTime()))
                        .append(" 00:00:00");
                StringBuilder url = new StringBuilder();
                // A URL that has a scheme is used as given. A path-only URL such as "/x/alerts"
                // gets the fixed local host and port placed in front of it.
                URI urlTemp = new URI(providerURL);
                if (urlTemp.isAbsolute()) {
                    url.append(urlTemp);
                }
                else {
                    url.append("https://app:8443").append(urlTemp);
                }
                // The start time "yyyy-MM-dd 00:00:00" is form-encoded, so the space becomes "+"
                // and each colon becomes "%3A".
                url.append("?startTime=").append(URLEncoder.encode(startTime.toString(), "UTF-8"));
                if (logger.isDebugEnabled()) {
                    logger.debug("Provider: " + g.getPath() + ", URL: " + url.toString());

                }
                ObjectMessage message = queueSession.createObjectMessage();
                message.setJMSReplyTo(replyQueue);
                message.setStringProperty("url", url.toString());

                queueSender.send(queue, message);
                // This count sets how many replies the receive loop waits for.
                messageCount++;
            }

            // receive messages
            queueConnection.start();
            // Replies already sent to the temporary queue wait there; the connection must be
            // started for the consumer to receive them.
            MessageConsumer consumer = queueSession.createConsumer(replyQueue);
            allAlerts = new ArrayList<Alert>();
            long lStartTime = System.nanoTime();
            boolean isUpdateNeeded = false;

            for (int i = 0; i < messageCount; i++) {
                long providerStart = System.currentTimeMillis();

                // Each receive waits up to responseTimeout ms, so three silent providers at 10000
                // ms each stall the poll for about 30 seconds. A null means timeout, and the loop
                // moves on without retrying.
                Message response = consumer.receive(responseTimeout);
                long providerEnd = System.currentTimeMillis();
                logger.debug("Received provider message after: " + (providerEnd - providerStart) + " millis");

                if (response != null) {
                    // The cast relies on the replies being text messages, which is what the
                    // message-driven bean sends.
                    String jSonString = ((TextMessage) response).getText();

                    if (jSonString != null && !jSonString.isEmpty()) {
                        // A reply that fails to parse throws out of the loop and abandons the
                        // whole poll, leaving the previous cached alerts in place.
                        allAlerts.addAll(getAlertsFromJsonString(jSonString));
                        isUpdateNeeded = true;
                    }
                }
            }

            long lEndTime = System.nanoTime();
            long difference = lEndTime - lStartTime;
            logger.debug("Elapsed milliseconds building provider responses: " + difference / 1000000);
            logger.debug("Total # of alerts from polled alert providers: " + allAlerts.size());
            // The cache is replaced only if at least one reply had text. A reply of "[]" still
            // counts, so it can clear the cache, whereas all replies timing out keeps the old
            // alerts.
            if (isUpdateNeeded) {
                alertsAggregationService.setAlerts(allAlerts);
            }

        }
        catch (Exception e) {
            logger.error("Exception while sending the event", e);
        }
        finally {
            try {
                if (queueSession != null) {
                    // The session is closed before its connection, and the naming context is
                    // closed last.
                    queueSession.close();
                }
                if (queueConnection != null) {
                    queueConnection.close();
                }
                if (context != null) {
                    context.close();
                }
            }
            catch (Exception e) {
                logger.error("Failed to close the JMS session and context", e);
            }
        }

    }

    /**
     * Parses the JSON string (which is a list of alerts) into a list of alerts.
     * 
     * @param jsonString
     *            The JSON string containing the list of alerts.
     * @return - List of alerts.
     * @throws Exception
     *             - Thrown if unable to deserialize.
     */
    private List<Alert> getAlertsFromJsonString(String jsonString) throws Exception {

        ObjectMapper mapper = new ObjectMapper();
        Class<?> clz = Class.forName(Alert.class.getName());
        // This builds a List<Alert> type so Jackson produces Alert elements rather than generic
        // maps.
        JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, clz);

        List<Alert> alerts = mapper.readValue(jsonString, type);
        return alerts;
    }

    private IClusterService getClusterService() {
        // The cluster service is looked up on first use and then reused across runs.
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

    /**
     * Read Aggregator properties from the properties file and returns them.
     * 
     * @return The properties in the properties file.
     */

    public static Properties readInitProperties() {
        Properties props = new Properties();
        InputStream is = null;

        // The system property overrides the built-in install folder.
        String optFolder = System.getProperty(INSTALL_FOLDER_PROPERTY);
        if (optFolder == null) {
            // default install folder
            optFolder = "/opt/sysavio/cms";
        }

        try {
            File f = new File(optFolder, PROPERTIES_FILE);
            is = new FileInputStream(f);
            props.load(is);
        }
        catch (IOException e) {
            // A missing or unreadable file is logged only at debug level, and an empty Properties
            // object is returned.
            logger.debug("Can not load properties from " + PROPERTIES_FILE, e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    logger.error("Can not close input stream for properties file " + PROPERTIES_FILE, e);
                }
            }
        }
        return props;
    }
}
