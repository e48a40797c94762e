/*
 * Keeps listeners grouped by event class and dispatches events to them. registerEventListener
 * appends a listener to the list for the class it names, creating the list on first use. fireEvent
 * looks up the list for the event's runtime class and calls each listener in registration order.
 */
package com.sysavio.neptune.ui.framework.client.impl;

import com.sysavio.neptune.widgettoolkit.client.event.EventListener;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.event.NeptuneEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager implements EventListenerRegistry, EventSink {
    private final Map<Class<? extends NeptuneEvent>, List<EventListener<NeptuneEvent>>> classToEventListenerMap = new HashMap<Class<? extends NeptuneEvent>, List<EventListener<NeptuneEvent>>>();

    @Override
    public <E extends NeptuneEvent> void registerEventListener(Class<E> clazz, EventListener<E> listener) {
        if (classToEventListenerMap.get(clazz) == null) {
            classToEventListenerMap.put(clazz, new ArrayList<EventListener<NeptuneEvent>>());
        }
        // The unchecked cast holds because fireEvent only passes this list events whose runtime
        // class is exactly clazz; registering the same listener twice makes it run twice per
        // event.
        classToEventListenerMap.get(clazz).add((EventListener<NeptuneEvent>) listener);
    }

    @Override
    public <E extends NeptuneEvent> void fireEvent(E event) {
        // Matches the exact runtime class, so a listener registered for a superclass is not called
        // for subclass events; with no list for the class, the event is dropped silently.
        List<EventListener<NeptuneEvent>> listeners = classToEventListenerMap.get(event.getClass());
        if (listeners != null) {
            for (EventListener<NeptuneEvent> listener : listeners) {
                listener.eventOccured(event);
            }
        }
    }
}
