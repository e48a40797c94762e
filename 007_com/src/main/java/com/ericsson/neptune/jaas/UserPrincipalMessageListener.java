package com.ericsson.neptune.jaas;

import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import org.apache.log4j.Logger;

/**
 * Flushes the authentication cache of this server for each message received on the cluster
 * topic.
 */
public class UserPrincipalMessageListener implements MessageListener<UserPrincipalMessage> {

	private static Logger logger = Logger.getLogger(UserPrincipalMessageListener.class);

	private final IJBossJAASService jaasService;

	public UserPrincipalMessageListener(IJBossJAASService jaasService) {
		this.jaasService = jaasService;
	}

	@Override
	public void onMessage(Message<UserPrincipalMessage> message) {
		logger.debug("Received " + message.getMessageObject() + ", flushing the authentication cache");
		jaasService.flushCache();
	}
}
