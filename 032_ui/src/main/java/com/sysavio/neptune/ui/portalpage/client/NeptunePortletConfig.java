/*
 * Portlet configuration built from a PortletFactory. Setting the factory takes the component's
 * display name and creates one portlet instance to copy its id and title.
 */
package com.sysavio.neptune.ui.portalpage.client;

import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

public class NeptunePortletConfig extends PortletConfig {
	
	  /**
	   * Serial Version UID
	   */
	  private static final long serialVersionUID = 1L;

	private PortletFactory portletFactory;
	
	public NeptunePortletConfig() {
		super();
	}
	
	/**
	 * Requires a non-null factory whose instance is a Portlet; the no-argument form leaves every
	 * field unset until setPortletFactory is called.
	 */
	public NeptunePortletConfig(PortletFactory portletFactory) {
		setPortletFactory(portletFactory);
	}
	
	public void setPortletFactory(PortletFactory portletFactory) {
		this.portletFactory = portletFactory;
		setComponent(portletFactory.getComponent().getDisplayName());
		Portlet portlet = (Portlet)portletFactory.getInstance();
		setPortletId(portlet.getPortletId());
		setTitle(portlet.getDisplayName());
	}
	
	public PortletFactory getPortletFactory() {
		return portletFactory;
	}
}
