/*
 * Serves the environment name text to the client by reading a configuration subtree as JSON and
 * extracting the name from it. getRelativePath and getServiceImplementation tell the
 * remote-service framework where the service lives and which class implements it, while
 * getEnvironmentNameText does the work through a configuration service looked up lazily and kept
 * in a static field.
 */
package com.sysavio.neptune.ui.framework.server;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.ui.framework.client.EnvironmentInfoProviderService;
import com.sysavio.neptune.util.EnvironmentUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * Implementation of EnvironmentInfoProviderService.
 */
public class EnvironmentInfoProviderServiceImpl implements EnvironmentInfoProviderService, NeptuneRemoteService {

    /**
     * Static, so one injected reference serves every instance; it stays null until
     * getConfigurationService first runs.
     */
    private static IConfigurationService configurationService;

    @Override
    public String getRelativePath() {
        return "service/framework/EnvironmentInfoProviderService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public String getEnvironmentNameText() {
        // EnvironmentUtil supplies the settings path, and the JSON read from that path is handed
        // back to EnvironmentUtil to extract the name, so both calls rely on the same settings
        // layout.
        String propertiesJSON = getConfigurationService()
                .getPropertiesAsJSON(EnvironmentUtil.getEnvironmentNameSettingPath());
        String environmentNameText = EnvironmentUtil.getEnvironmentName(propertiesJSON);
        return environmentNameText;
    }

    private static IConfigurationService getConfigurationService() {
        // The lookup by name runs while the field is still null; after a non-null result is
        // stored, later calls reuse it.
        if (configurationService == null) {
            configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local",
                    IConfigurationService.class);
        }
        return configurationService;
    }

}
