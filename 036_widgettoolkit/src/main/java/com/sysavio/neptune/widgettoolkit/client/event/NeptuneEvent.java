package com.sysavio.neptune.widgettoolkit.client.event;

/**
 * Interface for an event object
 * @see EventSink
 * @see EventListener
 * @see EventListenerRegistry
 */
public interface NeptuneEvent {
}
