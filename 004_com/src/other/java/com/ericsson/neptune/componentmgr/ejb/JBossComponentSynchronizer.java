/*
 * A JBoss service bean that forwards every component registration call to an
 * IComponentSynchronizer EJB injected by the container. start() runs a single synchronize pass
 * when the service starts. @Depends names three configuration and network element services that
 * must be started before this one, so that first pass can use them. The other methods pass their
 * arguments and results through unchanged.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.componentmgr.service.internal.IJBossComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;

import java.util.List;

import javax.ejb.EJB;

import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service
@Depends({"Neptune:service=com.sysavio.neptune.realm.conf.IRealmConfigurationService",
    "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService",
    "Neptune:service=com.sysavio.neptune.networkelements.service.INetworkElementsService"})
public class JBossComponentSynchronizer implements IJBossComponentSynchronizer
{
    // Injected by the container; every method here dereferences it, so it must be set before
    // start() runs.
    @EJB
    IComponentSynchronizer componentSynchronizer;

    @Override
    public void start() throws Exception
    {
        // The only work done at startup is one full synchronization.
        synchronize();
    }

    @Override
    public void synchronize()
    {
        componentSynchronizer.synchronize();
    }

    @Override
    public List<ComponentType> getComponentRegistrationData()
    {
        return componentSynchronizer.getComponentRegistrationData();
    }

    @Override
    public boolean updateRegistration(String componentName)
    {
        return componentSynchronizer.updateRegistration(componentName);
    }

    @Override
    public void deleteComponentRegistrationData(List<String> componentNames)
    {
        componentSynchronizer.deleteComponentRegistrationData(componentNames);
    }
}
