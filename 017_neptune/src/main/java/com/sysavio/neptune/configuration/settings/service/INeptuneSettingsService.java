package com.sysavio.neptune.configuration.settings.service;

/**
 * Reads Neptune settings from outside the server, one settings group at a time.
 */
public interface INeptuneSettingsService
{
    /**
     * @param path the path of the settings group, e.g. "com.ericsson.cms.email"
     * @return the group's values as a JSON object; empty when the group is not known
     */
    String getSettingString(String path);
}
