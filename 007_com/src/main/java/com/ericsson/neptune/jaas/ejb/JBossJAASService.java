/*
 * Clears cached JAAS authentication for the cms security domain through a JMX operation, either
 * for one user or for the whole domain, and lets cluster members ask each other to do so. start()
 * builds the MBean invoker and subscribes a UserPrincipalMessageListener, built with this service,
 * to a Hazelcast topic. notifyFlushCache() publishes an empty message on that same topic. Each
 * failure in the flush or notify calls is logged as a warning and swallowed, so callers never see
 * an exception.
 */
package com.ericsson.neptune.jaas.ejb;

import com.ericsson.neptune.clustermgmt.service.IClusterConfigurationService;
import com.ericsson.neptune.jaas.IJBossJAASService;
import com.ericsson.neptune.jaas.UserPrincipalMessage;
import com.ericsson.neptune.jaas.UserPrincipalMessageListener;
import com.ericsson.neptune.jmx.MBeanInvoker;
import com.hazelcast.core.ITopic;
import com.sun.security.auth.UserPrincipal;

import java.security.Principal;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;

import org.apache.log4j.Logger;

@Local(IJBossJAASService.class)
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
public class JBossJAASService implements IJBossJAASService {
	
	// attributes
	public static final String SECURITY_DOMAIN_CMS = "cms";
	public static final String OPERATION_FLUSH_AUTHENTICATION_CACHE = "flushCache";
	public static final String OBJECT_NAME_JAAS_SECURITY_MANAGER = 
			"jboss.as:subsystem=security,security-domain=" + SECURITY_DOMAIN_CMS;
	private static final String USER_PRINCIPAL_OPERATION_TOPIC = "user-principal-operation-topic";
	private static Logger logger = Logger.getLogger(JBossJAASService.class);

	private MBeanInvoker mbeanInvoker;

	private UserPrincipalMessageListener messageListener;
	
	@EJB
	private IClusterConfigurationService clusterConfigurationService;
		
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void flushCache(String userName) {
		try {
			// The signature array names the parameter types so JMX selects the two-argument
			// flushCache(String, Principal) operation, limiting the flush to this one user.
			mbeanInvoker.invokeOperation(
					OBJECT_NAME_JAAS_SECURITY_MANAGER, 
					OPERATION_FLUSH_AUTHENTICATION_CACHE, 
					new Object[]{SECURITY_DOMAIN_CMS, new UserPrincipal(userName)}, 
					new String[]{String.class.getName(), Principal.class.getName()});
		} catch (Exception e) {
			logger.warn("Fail to flush JBoss cache", e);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void flushCache() {
		try {
			// A single String in the signature selects the operation that flushes the whole
			// domain.
			mbeanInvoker.invokeOperation(
					OBJECT_NAME_JAAS_SECURITY_MANAGER, 
					OPERATION_FLUSH_AUTHENTICATION_CACHE, 
					new Object[]{SECURITY_DOMAIN_CMS}, 
					new String[]{String.class.getName()});
		} catch (Exception e) {
			logger.warn("Fail to flush JBoss cache", e);
		}
	}
	
	@PostConstruct
	public void start() 
			throws Exception {
		// Any invoker set through setMbeanInvoker before this point is replaced here.
		this.mbeanInvoker = new MBeanInvoker();
		this.messageListener = new UserPrincipalMessageListener(this);
		ITopic<UserPrincipalMessage> topic = 
				clusterConfigurationService.getClusterService().getInstance().getTopic(
						USER_PRINCIPAL_OPERATION_TOPIC);
		topic.addMessageListener(messageListener);
	}

	@PreDestroy
	public void stop() {};

	@Override
	public void notifyFlushCache() {
		try {
			// Same topic name as in start(), so every subscribed member, this one included,
			// receives the message.
			clusterConfigurationService.getClusterService().getInstance().getTopic(
					USER_PRINCIPAL_OPERATION_TOPIC).publish(
							new UserPrincipalMessage());
		} catch (Exception e) {
			logger.warn("Cannot notify to flush cache", e);
		}
	}

	public void setMbeanInvoker(@SuppressWarnings("hiding") MBeanInvoker mbeanInvoker) {
		this.mbeanInvoker = mbeanInvoker;
	}

	public void setClusterConfigurationService(IClusterConfigurationService clusterConfigurationService) {
		this.clusterConfigurationService = clusterConfigurationService;
	}

}
