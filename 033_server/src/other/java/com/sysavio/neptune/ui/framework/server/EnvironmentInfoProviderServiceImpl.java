package com.sysavio.neptune.ui.framework.server;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.ui.framework.client.EnvironmentInfoProviderService;
import com.sysavio.neptune.util.EnvironmentUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * Server side implementation of the EnvironmentInfoProviderService.
 */
public class EnvironmentInfoProviderServiceImpl implements EnvironmentInfoProviderService, NeptuneRemoteService
{
	/** Handle to the configuration service */
	private static IConfigurationService configurationService;

	/**
	 * Returns the relative path under which this service is registered.
	 *
	 * @return the relative path of the service
	 */
	@Override
	public String getRelativePath()
	{
		return "service/framework/EnvironmentInfoProviderService";
	}

	/**
	 * Provides access to the service implementation class
	 *
	 * @return non-null service implementation
	 */
	@Override
	public Class< ? > getServiceImplementation()
	{
		// getClass() returns the runtime class, so a subclass reports itself rather than this
		// class.
		return getClass();
	}

	/**
	 * Retrieves and returns a text representation for the current environment name
	 *
	 * @return environment name
	 */
	@Override
	public String getEnvironmentNameText()
	{
		// Nothing is cached here, so each call queries the configuration service again before
		// EnvironmentUtil extracts the name from the JSON.
		String environmentSettings = getConfigurationService().getPropertiesAsJSON(EnvironmentUtil.getEnvironmentNameSettingPath());
		String environmentName = EnvironmentUtil.getEnvironmentName(environmentSettings);
		return environmentName;
	}

	/**
	 * Retrieves and returns an instance of the configuration service, looking it up on first use
	 *
	 * @return configuration service
	 */
	private static IConfigurationService getConfigurationService()
	{
		// The looked-up instance is kept in a static field, so every instance of this service
		// shares it after the first successful lookup.
		if (configurationService == null)
		{
			configurationService = (IConfigurationService) InjectionUtil.injectInstance(
					"cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}
}
