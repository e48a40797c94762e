package com.sysavio.neptune.ui.local.client.application;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.PortalPage;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;

import java.util.List;

/**
 * Widget factory of the home tab: the portal page with the portlets available to the user. The
 * page is made once and shown each time the tab is shown.
 */
public class PortalPageFactory implements WidgetFactory
{
    private final List<PortletConfig> availablePortlets;

    private PortalPage portalPage;

    public PortalPageFactory(List<PortletConfig> availablePortlets)
    {
        this.availablePortlets = availablePortlets;
    }

    @Override
    public Widget getInstance()
    {
        if (portalPage == null)
        {
            portalPage = new PortalPage(availablePortlets);
        }
        portalPage.showWidget();
        return portalPage;
    }

    @Override
    public void release(Widget widget)
    {
        if (portalPage != null)
        {
            portalPage.clearWidget();
        }
    }

    /**
     * Takes the portal page off the screen and drops it, as at logout.
     */
    public void clearPortal()
    {
        if (portalPage != null)
        {
            portalPage.clearWidget();
            portalPage = null;
        }
    }
}
