package com.sysavio.neptune.widgettoolkit.client.component;

import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.List;
import java.util.Map;

/**
 * A component is a unit of functionality added to the Neptune UI web framework. It provides portlets, tabs and
 * services to the application.
 */
public interface Component {

	/**
	 * Initialization of the component
	 *
	 * @param eventListenerRegistry
	 * @param eventSink
	 * @param serviceLoader
	 * @param settings
	 */
	public void init( EventListenerRegistry eventListenerRegistry,
					  EventSink eventSink,
					  ServiceLoader serviceLoader,
					  Map<String, String> settings
	);

	/**
	 * List the portlet factories this component supports
	 *
	 * @param security
	 * @return
	 */
	public List<PortletFactory> listPortlets( NeptuneSecurity security );

	/**
	 * List the tab menu items this component contributes to the application. The security object
	 * is passed just as it is to listPortlets and listServices, so the component can decide from
	 * it which tabs to return. The returned items are of type MenuItemBase.
	 */
	public List<MenuItemBase> listTabs( NeptuneSecurity security );

	/**
	 * List the services a specific component supports
	 *
	 * @param service
	 * @param <E>
	 * @return
	 */
	public <E extends Service> List<E> listServices( Class<E> service, NeptuneSecurity security );

	/**
	 * Release all components resources this component uses
	 */
	public void destroy();

	/**
	 * The internal name of this component.
	 * @return
	 */
	public String getName();

	/**
	 * Get the display name of this component, not required to be unique
	 * @return
	 */
	public String getDisplayName();

}
