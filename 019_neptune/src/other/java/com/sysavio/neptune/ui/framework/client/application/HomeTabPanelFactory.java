/*
 * Builds a new home tab panel on each request from one list of portlet factories, and releases
 * nothing when a panel is handed back.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.home.client.HomeTabPanel;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;

import java.util.List;

/**
 * Widget factory for home tab panel.
 */
public class HomeTabPanelFactory implements WidgetFactory
{
    /**
     * The caller's list is kept without copying, so panels built after the caller changes it
     * receive the changed list.
     */
    private List<PortletFactory> portletFactories;
    
    public HomeTabPanelFactory(List<PortletFactory> portletFactories)
    {
        this.portletFactories = portletFactories;
    }
    
    @Override
    public Widget getInstance()
    {
        // Nothing is cached, so each call yields a separate panel.
        return new HomeTabPanel(portletFactories);
    }

    @Override
    public void release(Widget widget)
    {
        // no resources to release
    }
}
