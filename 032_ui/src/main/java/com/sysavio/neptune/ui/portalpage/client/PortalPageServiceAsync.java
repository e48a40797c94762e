/*
 * Asynchronous RPC interface for portal page data: every method returns nothing and hands its
 * result or failure to the callback it is given.
 */
package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;

import java.util.List;

import org.gwtportlets.portlet.client.WidgetFactory;

public interface PortalPageServiceAsync {
	public void getRootPage(String page, AsyncCallback<PageConfig> callback);

	public void getPage(String page, AsyncCallback<PageConfig> callback);

	public void savePortletConfig(List<UiPortalUserPreference> prefList,
			AsyncCallback<?> callback);

	public void readPortletConfig(
			AsyncCallback<List<UiPortalUserPreference>> callback);

	/**
	 * PortalPage passes the closed gadget's component and portlet id as the key, the same pair it
	 * uses to match stored preferences.
	 */
	public void deletePreference(String component, String key,
			AsyncCallback<?> callback);

	public void refresh(String pageName, WidgetFactory<?> factory,
			AsyncCallback<WidgetFactory> callback);
}
