package com.sysavio.neptune.ui.realm.client.settings.view;

/**
 * Marker interface that indicates that the SettingsFormUI
 * provides custom UI for user to update settings values.
 */
public interface CustomUI {

}
