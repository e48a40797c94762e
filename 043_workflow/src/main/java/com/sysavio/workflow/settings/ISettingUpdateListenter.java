package com.sysavio.workflow.settings;

import java.util.Map;

/**
 * Receives the values of one settings group after they have changed.
 */
public interface ISettingUpdateListenter {
    /**
     * The path of the settings group this listener follows.
     */
    public String getPath();

    /**
     * Called with the group's values (setting name to value) after a change.
     */
    public void changed(Map<String, String> setting);
}
