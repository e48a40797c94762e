/*
 * GWT event with no data whose static TYPE routes it to the onTimerElapsed method of
 * TimedEventHandler listeners.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.event.shared.GwtEvent;

public class TimedEvent extends GwtEvent<TimedEventHandler> {

    public static Type<TimedEventHandler> TYPE = new Type<TimedEventHandler>();

    public Type<TimedEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(TimedEventHandler handler) {
        handler.onTimerElapsed(this);
    }
}
