/*
 * Spring factory bean that joins the OAuth server's own Hazelcast cluster once, after property
 * injection, and exposes that one member as the HazelcastInstance bean. afterPropertiesSet builds
 * the instance from a fixed properties path through Cluster.getService, and getObject simply hands
 * back the stored reference, so the instance is ready only after initialization has run.
 */
package com.sysavio.neptune.sso.cluster;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.IClusterConfigurationService;
import com.hazelcast.core.HazelcastInstance;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;

public class HazelcastInstanceFactory implements InitializingBean, FactoryBean<HazelcastInstance> {
	
	private static Logger logger = Logger.getLogger(HazelcastInstanceFactory.class);
	
	/**
	 * The OAuth server's own cluster, apart from the portal's.
	 */
	private static final String OAUTH_CLUSTER_CONFIG_PATH = "/opt/sysavio/cms/conf/neptune/oauthCluster.properties";
	
	private HazelcastInstance instance;
	
	private IClusterConfigurationService clusterConfigurationService;
	
	@Override
	public void afterPropertiesSet() throws Exception {
		try {
			logger.info("Initializing Hazelcast for Oauth server...");
			
			// The member is configured from the OAuth properties file, so it joins a cluster
			// separate from the portal's.
			instance = Cluster.getService(OAUTH_CLUSTER_CONFIG_PATH).getInstance();
			
			logger.info("Hazelcast for Oauth server has been initialized.");
		} catch (Exception e) {
			// Any startup failure becomes an IllegalStateException that keeps the cause, so the
			// Spring context fails to start instead of exposing a null instance.
			throw new IllegalStateException("Cannot initialize Oauth server", e);
		}
	}

	@Override
	public HazelcastInstance getObject() throws Exception {
		return instance;
	}

	@Override
	public Class<?> getObjectType() {
		return HazelcastInstance.class;
	}

	@Override
	public boolean isSingleton() {
		// Returning true lets Spring cache the product, so every bean injecting HazelcastInstance
		// shares this one cluster member.
		return true;
	}

	@Required
	public void setClusterConfigurationService(IClusterConfigurationService clusterConfigurationService) {
		this.clusterConfigurationService = clusterConfigurationService;
	}

}
