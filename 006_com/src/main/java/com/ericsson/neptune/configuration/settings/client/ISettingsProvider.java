package com.ericsson.neptune.configuration.settings.client;

import java.util.Map;

/**
 * Read access to the values of a setting group, for server code outside the settings service.
 */
public interface ISettingsProvider {

    /**
     * @param settingsPath the path of the setting group
     * @return the values of the group keyed by setting name, empty if the group has none
     */
    Map<String, String> getProperties(String settingsPath);

    /**
     * @param settingsPath the path of the setting group
     * @return the values of the group as a JSON object, or null if the group is not defined
     */
    String getPropertiesAsJSON(String settingsPath);
}
