/*
 * Holder for the two strings built by BrowserSupportVersion: the joined browser display names and
 * the braced agent:version list. Both stay null until set.
 */
package com.sysavio.neptune.sso.client;

public class VersionData {
	
	private String versionInfoText;
	private String versionFieldText;

	public String getVersionInfoText() {
		return versionInfoText;
	}

	public void setVersionInfoText(String versionInfoText) {
		this.versionInfoText = versionInfoText;
	}

	public String getVersionFieldText() {
		return versionFieldText;
	}

	public void setVersionFieldText(String versionFieldText) {
		this.versionFieldText = versionFieldText;
	}
}
