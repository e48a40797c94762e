/*
 * Reads the maximum number of failed login attempts from the settings service that InjectionUtil
 * supplies, returning 0 when the configured value is empty.
 */
package com.sysavio.neptune.sso.service;

import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

public class SettingsService {
    /**
     * Stays 0 unless a non-empty setting is parsed; isProviderLocked builds a new instance for
     * each call, so the value never carries over.
     */
    int maxLoginAttempts = 0;
    
    public Integer getProviderMaxLoginAttempts() {
        String maxLoginAttemptstmp = "";
        ISettingsService settingsService = (ISettingsService) InjectionUtil.injectInstance("cms/SettingsService/local",
                ISettingsService.class);
       
        maxLoginAttemptstmp = (String) settingsService.getProperties("com.ericsson.cms.neptune.authentication.loginattempts.totalattempts").get("max_attempts");

        if (!maxLoginAttemptstmp.isEmpty()) {
            // A non-numeric value makes parseInt throw NumberFormatException.
            maxLoginAttempts = Integer.parseInt(maxLoginAttemptstmp);
        }

        return maxLoginAttempts;
    }
}
