/*
 * Registers the component manager's entry points with the portal framework by overriding the
 * ComponentBase hooks. listTabs always returns one "Admin" menu proxy. The proxy holds the
 * component view menu item only when the client authorization check for COMPONENT_VIEW passes;
 * otherwise its group is empty. listPortlets returns null and listServices returns a new empty
 * list. One localized constants instance supplies both the menu item label and the display name.
 */
package com.sysavio.neptune.ui.componentmgr.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.ui.componentmgr.client.i18n.ComponentManagerConstants;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.view.ComponentView;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for registering the component manager menu items with
 * the RIA menu system.
 * It implements the interface for the Portal-Widget communication.
 */
public class ComponentManagerComponent extends ComponentBase
{
    private final ComponentManagerConstants constants = (ComponentManagerConstants) GWT.create(ComponentManagerConstants.class);

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#listPortlets(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
     */
    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity securityInfo)
    {
        // Returns null rather than an empty list, so callers get no portlet list at all from this
        // component.
        List<PortletFactory> portlets = null;
        return portlets;
    }

    /**
     * Lists the various tab menu items provided by this component.
     */
    @Override
    public List<MenuItemBase> listTabs(final NeptuneSecurity securityInfo)
    {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        List<MenuItemBase> adminGroup = new ArrayList<MenuItemBase>();
        if (ClientAuthorizationManager.isAuthorized(ComponentManagerComponentPermissions.COMPONENT_VIEW)) {
            // The factory builds ComponentView and is given to the menu item together with the
            // factory's anchor change listener.
            LazyViewWidgetFactory factory = new LazyViewWidgetFactory(new ComponentView());
            String displayName = constants.componentMenuItem();
            // The same localized text is passed as both of the item's first two arguments.
            WidgetMenuItem menuItem = new WidgetMenuItem(displayName, displayName, factory, factory.getAnchorChangeListener());
            // This completes the two-way link so anchor changes can also flow from the factory
            // back to the menu item. It must come after the menu item exists, because the reverse
            // listener is taken from it.
            factory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
            adminGroup.add(menuItem);
        }
        
        // The proxy is added even when adminGroup is empty, so an unauthorized user still gets an
        // "Admin" entry with no children. Its label is a literal, not a localized constant.
        MenuItemProxy adminMenu = new MenuItemProxy("Admin", adminGroup);
        tabs.add(adminMenu);

        return tabs;
    }

    @Override
    public <E extends Service> List<E> listServices(Class<E> serviceClass, NeptuneSecurity securityInfo)
    {
        List<E> services = new ArrayList<E>();
        return services;
    }

    @Override
    public String getName()
    {
        // A fixed identifier, unlike getDisplayName, which varies with the locale.
        return "COMPONENT_MANAGER";
    }

    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }

}
