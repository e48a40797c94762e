package com.ericsson.neptune.configuration.settings.client;

import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * Reads setting values through the settings service of this server, which answers from its
 * settings cache and falls back to the database. The service is looked up once per provider.
 */
public class CachedNeptuneSettingProvider implements ISettingsProvider {

    private ISettingsService settingsService;

    @Override
    public Map<String, String> getProperties(String settingsPath) {
        return getSettingsService().getProperties(settingsPath);
    }

    @Override
    public String getPropertiesAsJSON(String settingsPath) {
        return getSettingsService().getPropertiesAsJSON(settingsPath);
    }

    private ISettingsService getSettingsService() {
        if (settingsService == null) {
            settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
        }
        return settingsService;
    }
}
