package com.sysavio.neptune.widgettoolkit.client.event;

/**
 * Event listener registry, use this to register event listeners
 */
public interface EventListenerRegistry {

	/**
	 * Register an event listener to listen to specific events
	 * @param neptuneEventClass
	 * @param listener
	 * @param <E>
	 */
	public <E extends NeptuneEvent> void registerEventListener(Class<E> neptuneEventClass, EventListener<E> listener);
}
