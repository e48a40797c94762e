package com.sysavio.neptune.widgettoolkit.client.component;

import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;

import java.util.Map;

/**
 * Base class for components. It keeps what the application hands over in {@link #init} for the
 * subclass, and has nothing to release in {@link #destroy()}. Portlets, tabs, services and names
 * are left to the subclass.
 */
public abstract class ComponentBase implements Component {

	protected EventListenerRegistry eventListenerRegistry;
	protected EventSink eventSink;
	protected ServiceLoader serviceLoader;
	protected Map<String, String> settings;

	@Override
	public void init( EventListenerRegistry eventListenerRegistry,
					  EventSink eventSink,
					  ServiceLoader serviceLoader,
					  Map<String, String> settings ) {
		this.eventListenerRegistry = eventListenerRegistry;
		this.eventSink = eventSink;
		this.serviceLoader = serviceLoader;
		this.settings = settings;
	}

	@Override
	public void destroy() {
		this.eventListenerRegistry = null;
		this.eventSink = null;
		this.serviceLoader = null;
		this.settings = null;
	}
}
