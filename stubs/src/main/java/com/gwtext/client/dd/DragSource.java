package com.gwtext.client.dd;

import com.gwtext.client.widgets.Component;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: the
 * component a drag started from.
 */
public class DragSource {

    private final Component component;

    public DragSource(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
