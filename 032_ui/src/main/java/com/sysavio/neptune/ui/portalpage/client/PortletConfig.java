/*
 * Serializable description of one available portlet, sent through GWT RPC; PortalPage matches it
 * to stored preferences by portlet id and component.
 */
package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class PortletConfig implements IsSerializable {
	/**
	 * Fields start as empty strings, so getters return null only after a setter is given null.
	 */
	private String component = "";
	private String portletId = "";
	private String title = "";

	public PortletConfig() {
	}

	public void setComponent(String component) {
		this.component = component;
	}
	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComponent() {
		return component;
	}
	public String getPortletId() {
		return portletId;
	}
	public String getTitle() {
		return title;
	}
	@Override
	public String toString() {
		return component + " - " + title;
	}
}
