/*
 * String setting kind; its length and regex limits come from its base.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

public class UiStringSetting extends AbstractUiStringBaseSetting {
    
}
