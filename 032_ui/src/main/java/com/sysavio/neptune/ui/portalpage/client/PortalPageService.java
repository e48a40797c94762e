package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

import org.gwtportlets.portlet.client.WidgetFactory;

/**
 * Service behind the portal page: the page with the current user's stored layout preferences, and
 * saving or deleting those preferences.
 */
@RemoteServiceRelativePath("service/portalPageService")
public interface PortalPageService extends RemoteService {

	/**
	 * Returns the named root page with the current user's preferences; an empty preference list
	 * means the user has none stored yet.
	 */
	PageConfig getRootPage(String page) throws NeptuneException;

	PageConfig getPage(String page) throws NeptuneException;

	/**
	 * Replaces the current user's stored preferences with the given ones.
	 */
	void savePortletConfig(List<UiPortalUserPreference> prefList) throws NeptuneException;

	List<UiPortalUserPreference> readPortletConfig() throws NeptuneException;

	/**
	 * key is the portlet id of the closed gadget.
	 */
	void deletePreference(String component, String key) throws NeptuneException;

	/**
	 * Returns the refreshed factory of a widget of the named page.
	 */
	WidgetFactory refresh(String pageName, WidgetFactory<?> factory) throws NeptuneException;

	/**
	 * Holds the client proxy of the service.
	 */
	public static class App {
		private static PortalPageServiceAsync instance;

		public static PortalPageServiceAsync get() {
			if (instance == null) {
				instance = (PortalPageServiceAsync) GWT.create(PortalPageService.class);
			}
			return instance;
		}
	}
}
