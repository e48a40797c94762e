/*
 * Password setting kind; it adds nothing to the inherited string fields.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

public class UiPasswordSetting extends AbstractUiStringBaseSetting {
    
}
