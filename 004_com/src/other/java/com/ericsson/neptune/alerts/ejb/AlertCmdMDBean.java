/*
 * Handles alert data requests arriving on queue/AlertCmdQueue. For each message it reads the "url"
 * property, fetches JSON through RestClient, and sends that JSON as a text message to the
 * request's JMSReplyTo destination. The reply's correlation ID is set to the request's message ID.
 * Each message opens its own JMS connection and session from the container's "ConnectionFactory",
 * and the finally block closes both. Any failure is logged inside onMessage and never thrown out
 * of it, so the requester then gets no reply.
 */
package com.ericsson.neptune.alerts.ejb;

import com.sysavio.neptune.alerts.rest.client.RestClient;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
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

/**
 * Message-driven bean that handles alert commands:
 *
 * 1. REST get request for alert data.
 * The REST response JSON is wrapped into JMS message, and sent back to the client.
 */
@MessageDriven(name = "AlertCmdHandlerMDBean", activationConfig = { @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/AlertCmdQueue"), @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
public class AlertCmdMDBean implements MessageListener {


	private static final Logger logger = Logger.getLogger(AlertCmdMDBean.class);
	
	ISettingsService configService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);

	
	// Injected by the container; its only use is the JNDI lookup of the connection factory in
	// onMessage.
	@Resource 
    private MessageDrivenContext context;

    public AlertCmdMDBean() {
    }
    
    /**
     * @see MessageListener#onMessage(Message)
     */
    public void onMessage(Message msg) {
    	
    	// Declared outside the try so the finally block can close whatever was opened; null means
    	// that step was never reached.
    	QueueSession replySession = null;
    	QueueConnection queueConnection = null;
    	try {
    		// Null when the request carries no url property; it is passed to the REST client
    		// unchanged.
    		String url = msg.getStringProperty("url");
    		
    		Destination returnDestination = msg.getJMSReplyTo();
    		// The request's own message ID becomes the reply's correlation ID, which lets the
    		// requester match the reply to its request.
    		String correlationId = msg.getJMSMessageID();
    		
			// The REST call runs before the reply destination is checked, so it happens even for
			// requests that expect no reply.
			RestClient compAlerts = new RestClient();
			String res = compAlerts.getJsonAlerts(url);

			QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
			queueConnection = queueFactory.createQueueConnection();
			 
		    // Non-transacted session, so the send takes effect at once without a commit.
		    replySession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
		    
			// Send reply message, if reply destination is present
			if (returnDestination != null) {
				MessageProducer messageProducer = replySession.createProducer(returnDestination);
				// Non-persistent, so the broker does not store the reply on disk.
				messageProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

				Message returnMessage = replySession.createTextMessage(res);
				returnMessage.setJMSCorrelationID(correlationId);

				messageProducer.send(returnMessage);
			}
			
			
    	} catch (Exception e) {
   		 	// Catches failures from the lookup, the REST call and the send alike; processing stops
   		 	// without a reply.
   		 	logger.error(e);
    	}
    	finally
    	{
    		// The session is closed before its connection, and each close has its own try so that
    		// a failure closing the session still lets the connection close.
    		try{
    			if(replySession != null)
    				replySession.close();
    		} catch (JMSException jmse){
    			logger.error("Failed to close the JMS session", jmse);
    		}
    		try{
    			if(queueConnection != null)
    				queueConnection.close();
    		} catch (JMSException jmse){
    			logger.error("Failed to close the JMS connection", jmse);
    		}
    	}
    }
}
