/*
 * Visibility levels for a setting, serializable by both GWT RPC and Java.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UiSettingVisibility implements IsSerializable, Serializable
{

    visible,
    hidden,
    advanced;
}
