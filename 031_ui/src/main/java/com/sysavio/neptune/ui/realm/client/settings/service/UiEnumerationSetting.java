/*
 * Setting definition limited to a list of enumerated choices, with its default held as a plain
 * string. Setters store values as given, and the getter returns the stored list itself, so changes
 * by a caller alter this definition.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UiEnumerationSetting extends UiSettingDefinition implements IsSerializable {

    private static final long serialVersionUID = 1L;

    protected String defaultValue;
    
    protected List<UiEnumeratedValue> allowedValue;

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<UiEnumeratedValue> getAllowedValue() {
		return allowedValue;
	}

	public void setAllowedValue(List<UiEnumeratedValue> allowedValue) {
		this.allowedValue = allowedValue;
	}
	
}
