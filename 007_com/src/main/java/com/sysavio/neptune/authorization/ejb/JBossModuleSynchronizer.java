/*
 * Runs module synchronization when this JBoss service starts, after the three services listed in
 * @Depends, and exposes the same action through its management interface. Both start() and
 * synchronize() hand off to the injected moduleSynchronizer bean.
 */
package com.sysavio.neptune.authorization.ejb;

import com.sysavio.neptune.authorization.service.IModuleSynchronizer;
import com.sysavio.neptune.authorization.service.internal.IJBossModuleSynchronizer;

import javax.ejb.EJB;

import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

/**
 * JBoss service that synchronizes modules once the services it depends on have started.
 */
@Service
@Depends({ "Neptune:service=com.sysavio.neptune.realm.conf.IRealmConfigurationService",
        "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService",
        "Neptune:service=com.sysavio.neptune.networkelements.service.INetworkElementsService" })
public class JBossModuleSynchronizer implements IJBossModuleSynchronizer {

    // The container injects this bean, and every call here goes through it, so it must be set
    // before start() runs.
    @EJB IModuleSynchronizer moduleSynchronizer;

    @Override
    public void start() throws Exception {
        synchronize();
    }

    @Override
    public void synchronize() {
        moduleSynchronizer.synchronize();
    }

}
