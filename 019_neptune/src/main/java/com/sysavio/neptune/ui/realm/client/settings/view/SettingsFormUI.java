package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingGroup;

import java.util.Map;

/**
 * Form for one setting group. The complex implementation needs the group set first, then the
 * values, before createUI builds widgets; applyChanges reads the edits back keyed by path.
 */
public interface SettingsFormUI {
    /**
     * The same style name is applied as a literal to each field row in ComplexSettingsUI.
     */
    public static final String STYLE_BORDER_NONE = "border-none-forced";

    /**
     * Method which sets the settingGroup presented by this {@link SettingsFormUI} instance
     * @param settingGroup  the setting group
     */
    void setSettingGroup(UiSettingGroup settingGroup);

    /**
     * Method which gets the settingGroup managed by this {@link SettingsFormUI} instance
     * @return  the setting group
     */
    UiSettingGroup getSettingGroup();

    /**
     * Set the settings values map managed by this {@link SettingsFormUI} instance
     *
     * @param settingsValues Map<String,String> where key is full path to the setting and value is a String
     *                       representation of the settings value
     */
    void setSettingsValues(Map<String, String> settingsValues);

    /**
     * Method which transforms the managed UI {@link Widget} tree elements into a corresponding map of [key,value] pairs
     * where key is a path to the settings UI presented to user.
     * e.g.<p>
     * BB.mts:ffmpeg1.transport-config.transport.streamID =0xf95
     *
     * @return Map<String,String> of key value pairs presenting string representation of settings
     *         as managed by this {@link SettingsFormUI} object
     */
    Map<String, String> applyChanges();

    /**
     * Get the Widget which presents the managed UI
     *
     * @return The widget presenting the form
     */
    Widget createUI();

    /**
     * Returns flag indicating if service needs to be restarted
     *
     * @return boolean
     */
    boolean requiresRestart();

    /**
     * Returns boolean indicating if any of the settings
     * have changed from what was originally set via setSettingsValues
     * @return true if any setting has changed
     */
    boolean haveSettingsChanged();

    /**
     * Makes the current input values the baseline that haveSettingsChanged compares against.
     */
    void resetOriginalValues();
}
