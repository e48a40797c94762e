package com.sysavio.neptune.configuration.service;

import java.util.Map;

/**
 * Upgrade class named by the Upgrade element of a setting group. When the settings are loaded the
 * class is created through its no-argument constructor and called in this order: setFileName,
 * setCMSBaseConfFolder, needsUpgrade and, only when that returns true, upgrade. The values it
 * returns are saved to the group without validation, and upgradeApplied is called once they are
 * saved.
 */
public interface INeptuneUpgradeSettings {

    /**
     * @param fileName the FileName element of the Upgrade element, may be null
     */
    void setFileName(String fileName);

    /**
     * @param confFolder the absolute path of the conf folder
     */
    void setCMSBaseConfFolder(String confFolder);

    /**
     * @return true when the group's values must be upgraded
     */
    boolean needsUpgrade();

    /**
     * @return the values to save to the group, keyed by setting name; null saves nothing
     */
    Map<String, String> upgrade();

    /**
     * Called after the upgraded values were saved.
     */
    void upgradeApplied();
}
