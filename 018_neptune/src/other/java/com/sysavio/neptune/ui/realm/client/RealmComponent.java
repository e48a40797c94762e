/*
 * Contributes the realm component to the client application: an alerts portlet, an Admin menu
 * group and a display name, each gated by permission checks through ClientAuthorizationManager.
 * listTabs builds one menu item per granted permission (users, roles, settings, action items) and
 * wires each item to its view so anchor changes flow both ways. It then wraps them in a single
 * Admin group, which it returns even when that group is empty. listPortlets and listServices build
 * a new list on each call, and listServices returns it empty. Labels start from RealmConstants and
 * are passed through MessageBundleUtil with a per-item key.
 */
package com.sysavio.neptune.ui.realm.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.ui.realm.client.alerts.view.AlertMessagesPortlet;
import com.sysavio.neptune.ui.realm.client.alerts.view.AlertsLazyView;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.view.SettingsLazyView;
import com.sysavio.neptune.ui.realm.client.tab.role.RoleListPanel;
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

/**
 * Realm component
 *
 */
public class RealmComponent extends ComponentBase {
    
    /**
     * {@link PortletFactory} implementation
     *
     */
    private final class RealmPortletFactory implements PortletFactory {
        /**
         * Not final because release clears it; after release, getInstance returns null, so the
         * factory hands out its one portlet only until then.
         */
        private Portlet portlet;

        public RealmPortletFactory(Portlet portlet) {
            this.portlet = portlet;
        }

        @Override
        public Portlet getInstance() {
            return portlet;
        }

        @Override
        public void release(Portlet widget) {
            portlet = null;
        }

        /**
         * Reaching RealmComponent.this works because this is a non-static inner class that holds a
         * reference to its enclosing component.
         */
        public Component getComponent() {
            return RealmComponent.this;
        }
    }

    /**
     * GWT.create yields the locale-specific implementation of RealmConstants; its texts are the
     * default labels passed to MessageBundleUtil.
     */
    private final RealmConstants constants = GWT.create(RealmConstants.class);

    @SuppressWarnings("rawtypes")
    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader,
            Map<String, String> info) {

        super.init(eventListenerRegistry, eventSink, serviceLoader, info);
    }

    /**
     * List realm component portlets
     * 
     * @param security
     *            {@link NeptuneSecurity} instance
     * @return a list of {@link PortletFactory} objects
     */
    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        // A fresh list per call; it stays empty when the ActionItemsManagement_View permission is
        // missing.
        List<PortletFactory> portlets = new ArrayList<PortletFactory>();
        // Refresh alerts every 30 seconds
        final int refreshTimeMillis = 30000;
        if (ClientAuthorizationManager.isAuthorized("ActionItemsManagement_View")) {
            // The same permission gates the Action Items tab in listTabs, so the portlet and that
            // tab appear together; the portlet gets a refresh interval of 30000 ms.
            portlets.add(new RealmPortletFactory(new AlertMessagesPortlet(refreshTimeMillis)));
        }
        return portlets;
    }

    /**
     * List realm component tabs
     * 
     * @param security
     *            {@link NeptuneSecurity} instance
     * @return a list of {@link MenuItemBase} objects
     */
    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        // tabs only ever receives the Admin group; adminGroup collects the permitted items in the
        // order users, roles, settings, action items.
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        List<MenuItemBase> adminGroup = new ArrayList<MenuItemBase>();
        String defaultName;
        String displayName;
        WidgetFactory factory;

        if (ClientAuthorizationManager.isAuthorized("UserManagement_View")) {
            // The factory is typed WidgetFactory, hence the casts: the lazy factory's anchor
            // listener goes into the menu item, and the item's reverse listener is then set on the
            // factory, which needs the item to exist first.
            factory = new LazyViewWidgetFactory(new UserView());
            defaultName = constants.userMenuItem();
            // The key and the constants text go to MessageBundleUtil together; displayName is what
            // the menu shows.
            displayName = MessageBundleUtil.getMenuItemLabel("userMenuItem", defaultName);
            WidgetMenuItem widgetMenuItem = new WidgetMenuItem("User", displayName, factory,
                    ((LazyViewWidgetFactory) factory).getAnchorChangeListener());
            ((LazyViewWidgetFactory) factory).setAnchorChangeNotifier(widgetMenuItem.getReverseAnchorChangeListener());
            adminGroup.add(widgetMenuItem);
        }

        if (ClientAuthorizationManager.isAuthorized("RoleManagement_View")) {
            // The role panel is built eagerly and served by a SingletonWidgetFactory; its anchor
            // listener comes from the panel's table provider, and the reverse notifier is set on
            // the panel itself rather than on the factory.
            RoleListPanel roleListPanel = new RoleListPanel();
            defaultName = constants.roleMenuItem();
            displayName = MessageBundleUtil.getMenuItemLabel("roleMenuItem", defaultName);
            factory = new SingletonWidgetFactory(roleListPanel);
            WidgetMenuItem widgetMenuItem = new WidgetMenuItem("Role", displayName, factory, roleListPanel
                    .getTableProvider().getAnchorChangeListener());
            roleListPanel.setAnchorChangeNotifier(widgetMenuItem.getReverseAnchorChangeListener());
            adminGroup.add(widgetMenuItem);
        }

        if (ClientAuthorizationManager.isAuthorized("SettingsManagement_View")) {
            defaultName = constants.settingsMenuItem();
            displayName = MessageBundleUtil.getMenuItemLabel("settingsMenuItem", defaultName);
            factory = new LazyViewWidgetFactory(new SettingsLazyView());
            WidgetMenuItem widgetMenuItem = new WidgetMenuItem("Settings", displayName, factory,
                    ((LazyViewWidgetFactory) factory).getAnchorChangeListener());
            ((LazyViewWidgetFactory) factory).setAnchorChangeNotifier(widgetMenuItem.getReverseAnchorChangeListener());
            adminGroup.add(widgetMenuItem);
        }

        if (ClientAuthorizationManager.isAuthorized("ActionItemsManagement_View")) {
            defaultName = constants.alertsMenuItem();
            displayName = MessageBundleUtil.getMenuItemLabel("alertsMenuItem", defaultName);
            factory = new LazyViewWidgetFactory(new AlertsLazyView());
            // The first argument is a fixed string, unlike displayName, which comes from the
            // localized lookup.
            WidgetMenuItem widgetMenuItem = new WidgetMenuItem("Action Items", displayName, factory,
                    ((LazyViewWidgetFactory) factory).getAnchorChangeListener());
            ((LazyViewWidgetFactory) factory).setAnchorChangeNotifier(widgetMenuItem.getReverseAnchorChangeListener());
            adminGroup.add(widgetMenuItem);
        }

        // Add the admin menu
        defaultName = constants.adminMenuItem();
        displayName = MessageBundleUtil.getMenuItemLabel("adminMenuItem", defaultName);
        // Added unconditionally, so a user with none of the four permissions still gets an Admin
        // group with an empty item list.
        tabs.add(new GroupMenuItem("Admin", displayName, adminGroup));
        return tabs;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
        // Whatever clazz is passed, a new empty list is returned.
        List<E> services = new ArrayList<E>();
        return services;
    }

    @Override
    public String getName() {
        // A fixed identifier, unlike getDisplayName, which returns localized text.
        return "REALM";
    }

    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }

}
