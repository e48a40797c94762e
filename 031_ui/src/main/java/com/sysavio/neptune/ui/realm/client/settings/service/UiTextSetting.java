/*
 * Text setting kind, identical in fields to the string and password kinds.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

public class UiTextSetting extends AbstractUiStringBaseSetting {
    
}
