package com.gwtext.client.core;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.Window;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a
 * browser event with its position on the page.
 */
public class EventObject {

    private final NativeEvent event;

    public EventObject(NativeEvent event) {
        this.event = event;
    }

    public NativeEvent getBrowserEvent() {
        return event;
    }

    /**
     * The position of the event on the page: { x, y } in pixels.
     */
    public int[] getXY() {
        return new int[] { event.getClientX() + Window.getScrollLeft(), event.getClientY() + Window.getScrollTop() };
    }
}
