package com.gwtext.client.dd;

import com.gwtext.client.widgets.Component;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: what is
 * being dragged, here the dragged component itself.
 */
public class DragData {

    private final Component component;

    public DragData(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
