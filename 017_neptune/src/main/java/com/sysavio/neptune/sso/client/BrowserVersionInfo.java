/*
 * Plain holder of one supported browser's display name, agent and version. It has no logic of its
 * own, and each field stays null until its setter runs.
 */
package com.sysavio.neptune.sso.client;

/**
 * One supported browser, read from the supported_browsers JSON list of neptuneConfigure.
 */
public class BrowserVersionInfo {

	private String displayName;
	private String agent;
	private String version;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
