package com.sysavio.neptune.widgettoolkit.client.event;

/**
 * Event listener interface, register listeners with an event listener registry
 *
 * @param <T>
 */
public interface EventListener<T extends NeptuneEvent> {

	/**
	 * Called when an event is fired from the sink.
	 * Assume that no event processor order based processing exists.
	 * @param event
	 */
	public void eventOccured( T event );
}
