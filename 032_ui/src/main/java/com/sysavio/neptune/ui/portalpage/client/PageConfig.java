/*
 * Serializable carrier of one page's name, widget factory, edit permission and user preference
 * list, held in public fields with no behaviour.
 */
package com.sysavio.neptune.ui.portalpage.client;

import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;

import java.io.Serializable;
import java.util.List;

import org.gwtportlets.portlet.client.WidgetFactory;

public class PageConfig implements Serializable {
	public String pageName;
	public WidgetFactory widgetFactory;
	public boolean canEditPage;
	public List<UiPortalUserPreference> preferences;
	
	/**
	   * Serial Version UID
	   */
		private static final long serialVersionUID = 1L;
}
