package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

/**
 * One recovery option of an alert. A Command is sent back to the server to be run, a Hyperlink is
 * opened at its url, and an Instruction shows its "message" parameter.
 */
public class UiRecoveryItem implements IsSerializable {

	private String name;
	private UiRecoveryItemType type;
	private String url;
	private Map<String, String> parameters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UiRecoveryItemType getType() {
		return type;
	}

	public void setType(UiRecoveryItemType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
