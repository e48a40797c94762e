/*
 * Answers the client's halted-status call on the server by reading the workflow application's
 * configuration properties and turning the isDriverHalted entry into a Boolean. The relative path
 * it reports matches the path annotated on the client interface, so both sides address the same
 * endpoint.
 */
package com.sysavio.neptune.widgettoolkit.server.internal;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal.IWorkflowHaltedStatusService;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * Server side service reading the workflow halted status from configuration.
 */
public class WorkflowHaltedStatusService implements NeptuneRemoteService, IWorkflowHaltedStatusService {
    public static final String WORKFLOW_APPLICATION_PATH = "com.sysavio.workflow.application";
    public static final String IS_DRIVER_HALTED          = "isDriverHalted";
    /**
     * The configuration service is looked up once per instance, by name, when the instance is
     * created.
     */
    private IConfigurationService configReaderService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    /**
     * Boolean.valueOf gives true only for the text "true" in any letter case; a null or any other
     * value gives false.
     */
    @Override
    public Boolean getWorkflowHaltedStatus() throws NeptuneException {
        // retrieving the configuration of this application.
        return Boolean.valueOf((String) configReaderService.getProperties(WORKFLOW_APPLICATION_PATH)
                .get(IS_DRIVER_HALTED));
        
    }

    @Override
    public String getRelativePath() {
        // Kept equal to the RemoteServiceRelativePath annotation on IWorkflowHaltedStatusService.
        return "service/neptune/IWorkflowHaltedStatusService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
}
