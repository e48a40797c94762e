/*
 * Reads integer values out of JSON setting strings from INeptuneSettingsService, returning a
 * caller-supplied default when the setting is absent or unreadable. A single shared instance is
 * available through getInstance, and the settings service must be set through the setter before
 * any lookup. getProviderMaxLoginAttempts applies this to the login-attempts setting with a
 * default of 3.
 */
package com.sysavio.neptune.sso.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class SettingsService {
    public static final String NEPTUNE_UI_LOGIN_ATTEMPTS = "com.ericsson.cms.neptune.authentication.loginattempts.totalattempts";
    public static final String NEPTUNE_UI_PASSWORD_EXPIREDDAYS = "com.ericsson.cms.neptune.authentication.password.expired";
    public static final String MAX_LOGIN_ATTEMPTS = "max_attempts";
    public static final String EXPIRED_DAYS = "expired_days";
    public static final String REMINDER_DAYS = "reminder_days";
    public static final int DEFAULT_LOGIN_ATTEMPTS = 3;
    
    private static Logger logger = Logger.getLogger(SettingsService.class);
    
    /**
     * the global SettingsService reference; the Spring context sets its settings service
     */
    private static final SettingsService INSTANCE = new SettingsService();
    
    private INeptuneSettingsService neptuneSettingsService;

    public static SettingsService getInstance() {
        return INSTANCE;
    }

    public Integer getProviderMaxLoginAttempts() {
        
        return getStringValue(NEPTUNE_UI_LOGIN_ATTEMPTS, MAX_LOGIN_ATTEMPTS, DEFAULT_LOGIN_ATTEMPTS);
    }
    
    /**
     * Parses the setting at path as a JSON object, reads settingName as a string and converts it
     * with Integer.parseInt. For example, {"max_attempts":"5"} gives 5, and a missing key gives
     * defaultValue. A parse failure, a non-numeric value or an unset service is logged and also
     * gives defaultValue. An empty string, which the default settings implementation returns for
     * an unknown path, also ends in defaultValue.
     */
    public Integer getStringValue(String path, String settingName, Integer defaultValue) {
        try {
            String settingValue = neptuneSettingsService.getSettingString(path);
            ObjectMapper mapper = new ObjectMapper();
            Map<String, String> map = mapper.readValue(settingValue, Map.class);
            String s = map.get(settingName);
            return s != null ? Integer.parseInt(s) : defaultValue;
        } catch (Exception e) {
            logger.warn("Neptune Configuration Setting error", e);
            return defaultValue;
        }
    }

    @Autowired
    public void setNeptuneSettingsService(INeptuneSettingsService neptuneSettingsService) {
        this.neptuneSettingsService = neptuneSettingsService;
    }

}
