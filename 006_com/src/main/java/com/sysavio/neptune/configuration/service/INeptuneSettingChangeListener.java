package com.sysavio.neptune.configuration.service;

import java.util.Map;

/**
 * Listener named by the ChangeSettingsNotificationClass element of a setting group. It is created
 * through its no-argument constructor after a save changed the group.
 */
public interface INeptuneSettingChangeListener {

    /**
     * @param settings the group's values after the save, keyed by setting name
     */
    void settingsChanged(Map<String, String> settings);
}
