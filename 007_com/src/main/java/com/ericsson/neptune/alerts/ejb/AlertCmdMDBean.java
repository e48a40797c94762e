/*
 * Handles request messages from the alert command queue. For each message that names a reply
 * destination, it fetches alerts from the URL in the message's "url" property through a REST
 * client that is created on first use. It sends the result back as a non-persistent text message
 * whose correlation ID is the request's message ID. The read timeout is loaded from settings after
 * construction, which is before any message arrives, so the client is built with the configured
 * value. Each message opens its own connection and session, and both are closed in finally.
 */
package com.ericsson.neptune.alerts.ejb;

import com.sysavio.neptune.alerts.rest.client.RestClient;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

import org.apache.log4j.Logger;

@MessageDriven(name = "AlertCmdHandlerMDBean", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/AlertCmdQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode",
                propertyValue = "Auto-acknowledge") })
public class AlertCmdMDBean implements MessageListener {
    private static final Logger logger = Logger.getLogger(AlertCmdMDBean.class);

    private static final String ALERT_TIME_INTERVAL_SETTING = "com.ericsson.cms.neptune.uialerts.timeinterval";
    private static final String READ_TIMEOUT_SETTING = "read_timeout";

    @EJB
    private ISettingsService settingsService;
    // This is never reassigned here, so every client is built with a 4000 ms connection timeout.
    private int connTimeout = 4000; // connection timeout
    // This default stays in force when the setting is missing or is not a number.
    private int readTimeout = 10000; // read timeout

    @Resource(mappedName = "java:/ConnectionFactory")
    private QueueConnectionFactory queueFactory;

    private RestClient restClient;

    @Override
    public void onMessage(Message msg) {
        // Nanoseconds are divided by 1,000,000 for the log, so 25,300,000 ns is reported as 25 ms.
        long lStartTime = System.nanoTime();
        QueueSession replySession = null;
        QueueConnection queueConnection = null;
        try {
            Destination returnDestination = msg.getJMSReplyTo();
            // With no reply destination there is nowhere to answer, so the message is dropped
            // without a reply.
            if (returnDestination == null) {
                return;
            }

            String res = null;
            // A failed fetch leaves res null, but a reply is still sent. The poller then gets a
            // reply with no text and skips it instead of waiting out its receive timeout.
            try {
                res = this.getRestClient().getAlerts(msg.getStringProperty("url"));
            }
            catch (Exception e) {
                logger.warn("cannot get alerts, error: " + e.getLocalizedMessage());
            }

            queueConnection = queueFactory.createQueueConnection();
            replySession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            MessageProducer messageProducer = replySession.createProducer(returnDestination);
            messageProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            Message returnMessage = replySession.createTextMessage(res);
            // The correlation ID ties the reply to the request; the poller itself only counts
            // replies on its temporary queue.
            returnMessage.setJMSCorrelationID(msg.getJMSMessageID());
            messageProducer.send(returnMessage);

        }
        catch (Exception e) {
            logger.error("error when getting alerts", e);

        }
        finally {
            try {
                // The session is closed before its connection, each in its own try, so a failure
                // closing one still lets the other close.
                if (replySession != null) {
                    replySession.close();
                }
            }
            catch (JMSException e) {
                logger.warn("Failed to close the JMS session: " + e.getLocalizedMessage());
            }

            try {
                if (queueConnection != null) {
                    queueConnection.close();

                }
            }
            catch (JMSException e) {
                logger.warn("cannot close JMS queue connection: " + e.getLocalizedMessage());
            }

            long lEndTime = System.nanoTime();
            long difference = lEndTime - lStartTime;
            logger.info("Elapsed milliseconds in onMessage : " + difference / 1000000);

        }

    }

    @PostConstruct
    public void loadReadTimeoutSetting() {
        try {
            // A missing key gives parseInt a null, which throws; the catch logs it and keeps the
            // default of 10000.
            readTimeout = Integer.parseInt(settingsService.getProperties(
                    ALERT_TIME_INTERVAL_SETTING).get(READ_TIMEOUT_SETTING));
        }
        catch (Exception e) {
            logger.error("Unable to parse setting " + ALERT_TIME_INTERVAL_SETTING + ", " + READ_TIMEOUT_SETTING
                    + ". Using default value " + readTimeout, e);
        }
    }

    private RestClient getRestClient() {
        // The client is created once per bean instance and keeps the timeouts it was built with.
        if (restClient == null) {
            restClient = new RestClient(readTimeout, connTimeout);
        }

        return restClient;
    }

}
