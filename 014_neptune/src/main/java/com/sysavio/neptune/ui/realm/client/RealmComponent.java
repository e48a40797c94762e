/*
 * Plugs the realm features into the framework as a component named "REALM": it adds an alerts
 * portlet and one "Admin" tab group whose entries depend on the current user's permissions.
 * Permissions are checked through ClientAuthorizationManager, and labels come from RealmConstants
 * with MessageBundleUtil overrides. Each menu entry is paired with a widget factory, and the two
 * are wired to notify each other of anchor changes. No services are offered.
 */
package com.sysavio.neptune.ui.realm.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.ui.realm.client.alerts.view.AlertMessagesPortlet;
import com.sysavio.neptune.ui.realm.client.alerts.view.AlertsLazyView;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.view.SettingsLazyView;
import com.sysavio.neptune.ui.realm.client.tab.role.RoleListPanel;
import com.sysavio.neptune.ui.realm.client.tab.user.view.UserProfileView;
import com.sysavio.neptune.ui.realm.client.tab.user.view.UserView;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.application.SingletonWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmComponent extends ComponentBase
{

    /**
     * Adapts one portlet built in advance to the PortletFactory contract. getInstance hands out
     * that same instance each time until release clears it, after which it returns null.
     */
    private final class RealmPortletFactory implements PortletFactory
    {
        private Portlet portlet;

        public RealmPortletFactory(Portlet portlet)
        {
            this.portlet = portlet;
        }

        public Portlet getInstance()
        {
            return portlet;
        }

        public void release(Portlet widget)
        {
            // The argument is ignored; any call drops the held portlet.
            portlet = null;
        }

        public Component getComponent()
        {
            // Points back to the enclosing component instance that created this factory.
            return RealmComponent.this;
        }
    }

    /**
     * GWT.create binds this to the constants for the active locale, so display texts follow the
     * user's language.
     */
    private final RealmConstants constants = GWT.create(RealmConstants.class);

    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink,
            ServiceLoader serviceLoader, Map<String, String> settings)
    {
        // Only delegates; this component reads no settings of its own.
        super.init(eventListenerRegistry, eventSink, serviceLoader, settings);
    }

    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security)
    {
        // A new list is built on each call, so the result is empty when the permission check
        // fails.
        List<PortletFactory> portlets = new ArrayList<PortletFactory>();

        // we will show this alert portlet only if user have permission to atleast view action items
        String[] alertsPortletPermission = { "ActionItemsManagement_View" };
        if (ClientAuthorizationManager.isAuthorized(alertsPortletPermission))
        {
            // 30000 ms, so the portlet is given a 30-second refresh interval.
            int refreshTimeMillis = 30000;
            portlets.add(new RealmPortletFactory(new AlertMessagesPortlet(refreshTimeMillis)));
        }
        return portlets;
    }

    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security)
    {
        // Always a new empty list, whatever service type is requested.
        return new ArrayList<E>();
    }

    @Override
    public String getName()
    {
        // Fixed identifier, distinct from the localized text returned by getDisplayName.
        return "REALM";
    }

    @Override
    public String getDisplayName()
    {
        return constants.componentDisplayName();
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security)
    {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        // Insertion order here sets the menu order: profile, user, role, settings, then action
        // items, skipping any that fail the permission check.
        List<MenuItemBase> adminGroupItems = new ArrayList<MenuItemBase>();
        /* my profile menu */

            LazyViewWidgetFactory userProfileWidgetFactory = new LazyViewWidgetFactory(new UserProfileView());

            // The profile entry is added with no permission check, so the Admin group always has
            // at least one child.
            String userProfileName = constants.userProfileMenuItem();
            // The message bundle label for the key is used, with the constant as fallback.
            String userProfileDisplayName = MessageBundleUtil.getMenuItemLabel("userProfileMenuItem", userProfileName);
            // The item is built with the factory's anchor listener; the next line then gives the
            // factory the item's reverse listener, which exists only after the item is created,
            // linking the two both ways.
            WidgetMenuItem userProfileMenuItem = new WidgetMenuItem("MyProfile", userProfileDisplayName, userProfileWidgetFactory, userProfileWidgetFactory.getAnchorChangeListener());
            userProfileWidgetFactory.setAnchorChangeNotifier(userProfileMenuItem.getReverseAnchorChangeListener());
            adminGroupItems.add(userProfileMenuItem);

        if (ClientAuthorizationManager.isAuthorized(new String[] { "UserManagement_View" }))
        {
            LazyViewWidgetFactory userWidgetFactory = new LazyViewWidgetFactory(new UserView());

            String name = constants.userMenuItem();
            String displayName = MessageBundleUtil.getMenuItemLabel("userMenuItem", name);
            WidgetMenuItem userMenuItem = new WidgetMenuItem("User", displayName, userWidgetFactory, userWidgetFactory.getAnchorChangeListener());
            userWidgetFactory.setAnchorChangeNotifier(userMenuItem.getReverseAnchorChangeListener());
            adminGroupItems.add(userMenuItem);
        }

        if (ClientAuthorizationManager.isAuthorized(new String[] { "RoleManagement_View" }))
        {
            // Unlike the lazy views, the role panel is built at once and shared through a
            // SingletonWidgetFactory, so its anchor listener comes from the panel's table
            // provider.
            RoleListPanel roleListWidget = new RoleListPanel();
            String name = constants.roleMenuItem();
            String displayName = MessageBundleUtil.getMenuItemLabel("roleMenuItem", name);
            WidgetFactory factory = new SingletonWidgetFactory(roleListWidget);
            WidgetMenuItem roleMenuItem = new WidgetMenuItem("Role", displayName, factory, roleListWidget.getTableProvider().getAnchorChangeListener());
            roleListWidget.setAnchorChangeNotifier(roleMenuItem.getReverseAnchorChangeListener());
            adminGroupItems.add(roleMenuItem);
        }
        
        //authorization for viewing settings page
        if (ClientAuthorizationManager.isAuthorized(new String[] { "SettingsManagement_View" }))
        {
            String name = constants.settingsMenuItem();
            String displayName = MessageBundleUtil.getMenuItemLabel("settingsMenuItem", name);
            LazyViewWidgetFactory settingsWidgetFactory = new LazyViewWidgetFactory(new SettingsLazyView());
            WidgetMenuItem settingsMenuItem = new WidgetMenuItem("Settings", displayName, settingsWidgetFactory, settingsWidgetFactory.getAnchorChangeListener());
            settingsWidgetFactory.setAnchorChangeNotifier(settingsMenuItem.getReverseAnchorChangeListener());
            adminGroupItems.add(settingsMenuItem);
        }
        
        //authorization for viewing alerts page
        if (ClientAuthorizationManager.isAuthorized(new String[] { "ActionItemsManagement_View" }))
        {
            String name = constants.alertsMenuItem();
            String displayName = MessageBundleUtil.getMenuItemLabel("alertsMenuItem", name);
            LazyViewWidgetFactory alertsWidgetFactory = new LazyViewWidgetFactory(new AlertsLazyView());
            WidgetMenuItem alertsMenuItem = new WidgetMenuItem("Action Items", displayName, alertsWidgetFactory, alertsWidgetFactory.getAnchorChangeListener());
            alertsWidgetFactory.setAnchorChangeNotifier(alertsMenuItem.getReverseAnchorChangeListener());
            adminGroupItems.add(alertsMenuItem);
        }
        String adminMenuName = constants.adminMenuItem(); 
        String adminDisplayName = MessageBundleUtil.getMenuItemLabel("adminMenuItem", adminMenuName);
        // The group is created even when only the profile entry passed, then wrapped as the single
        // tab returned.
        GroupMenuItem adminMenuGroup = new GroupMenuItem("Admin", adminDisplayName, adminGroupItems);
        tabs.add(adminMenuGroup);
        return tabs;
    }

}
