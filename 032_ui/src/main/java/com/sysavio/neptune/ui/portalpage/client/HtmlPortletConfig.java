package com.sysavio.neptune.ui.portalpage.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of a remote portlet: a page that a registered component serves at a URL and that
 * the portal shows in a frame. Styles hold the display hints the component registered, such as
 * "height".
 */
public class HtmlPortletConfig extends PortletConfig {
	private String url = "";
	private HashMap<String, String> styles = new HashMap<String, String>();

	public HtmlPortletConfig() {
	}

	public HtmlPortletConfig(String component, String portletId, String title, String url) {
		setComponent(component);
		setPortletId(portletId);
		setTitle(title);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getStyles() {
		return styles;
	}
}
