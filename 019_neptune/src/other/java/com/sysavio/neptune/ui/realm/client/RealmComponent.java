/*
 * Supplies the realm administration menu: no portlets, no services, and one "Admin" group tab
 * whose User and Role children appear only when the security manager grants the matching view
 * role. Each child pairs a table provider with a menu item and links them both ways for anchor
 * changes.
 */
package com.sysavio.neptune.ui.realm.client;

import com.sysavio.neptune.ui.realm.client.tab.role.RoleTableProvider;
import com.sysavio.neptune.ui.realm.client.tab.user.UserTableProvider;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.SingletonWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;

public class RealmComponent extends ComponentBase {

	@Override
	public List<PortletFactory> listPortlets(NeptuneSecurity securityManager) {
		// Returns null rather than an empty list, so this component adds no portlets.
		return null;
	}

	@Override
	public List<MenuItemBase> listTabs(final NeptuneSecurity securityManager) {
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

		// With neither view role the list stays empty and no Admin group is built, so any group
		// that is added has one or two children.
		if (!securityManager.isUserInRole("UserManagement_View") && !securityManager.isUserInRole("RoleManagement_View")) {
			return tabs;
		}

		//Admin tab and its children
		List<MenuItemBase> menuItemsAdminInner = new ArrayList<MenuItemBase>();
		if (securityManager.isUserInRole("UserManagement_View")) {
			// eventSink and eventListenerRegistry are inherited from ComponentBase and handed to
			// both providers.
			UserTableProvider userTableProvider = new UserTableProvider(eventSink, eventListenerRegistry, securityManager);
			SimpleContainer simpleContainerUser = new SimpleContainer();
			// The menu item gets the provider's anchor listener, and its factory always hands out
			// this same container.
			WidgetMenuItem userMenuItem =
					new WidgetMenuItem("User", new SingletonWidgetFactory(simpleContainerUser), userTableProvider.getAnchorChangeListener());
			// The link back runs from the provider to the menu item, so it can only be set once
			// the item exists.
			userTableProvider.setAnchorChangeNotifier(userMenuItem.getReverseAnchorChangeListener());
			// The table must go into the container the factory returns, or the tab would show an
			// empty container.
			simpleContainerUser.add(userTableProvider.getTable());
			menuItemsAdminInner.add(userMenuItem);
		}
		// The Role tab is wired the same way but checked against its own role, so a user with only
		// one role sees one child.
		if (securityManager.isUserInRole("RoleManagement_View")) {
			RoleTableProvider roleTableProvider = new RoleTableProvider(eventSink, eventListenerRegistry, securityManager);
			SimpleContainer simpleContainerRole = new SimpleContainer();
			WidgetMenuItem roleMenuItem =
					new WidgetMenuItem("Role", new SingletonWidgetFactory(simpleContainerRole), roleTableProvider.getAnchorChangeListener());
			roleTableProvider.setAnchorChangeNotifier(roleMenuItem.getReverseAnchorChangeListener());
			simpleContainerRole.add(roleTableProvider.getTable());
			menuItemsAdminInner.add(roleMenuItem);
		}
		tabs.add(new GroupMenuItem("Admin", menuItemsAdminInner));

		return tabs;

	}

	@SuppressWarnings("rawtypes")
	@Override
	public <E extends Service> List<E> listServices(Class<E> serviceType, NeptuneSecurity securityManager) {
		// Every service type gets a new empty list.
		return new ArrayList<E>();
	}

}
