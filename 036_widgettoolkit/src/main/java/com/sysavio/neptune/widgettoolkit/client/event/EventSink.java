package com.sysavio.neptune.widgettoolkit.client.event;

/**
 * Event sink interface, this is the end point where an event can be fired from
 */
public interface EventSink {

	/**
	 * Fire a specific event and notify all registered listeners
	 * @param event
	 * @param <E>
	 */
	public <E extends NeptuneEvent> void fireEvent( E event);
}
