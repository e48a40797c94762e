package com.gwtext.client.widgets;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ComplexPanel;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves. It
 * carries only what this project calls: a plain GWT panel on a div that may hold child widgets,
 * CSS class helpers, and an {@link #afterRender()} hook run once, the first time the component is
 * shown in the document.
 */
public class Component extends ComplexPanel {

    private boolean rendered = false;

    public Component() {
        setElement(DOM.createDiv());
    }

    /**
     * Adds a CSS class to the component's element.
     */
    public void addClass(String cls) {
        addStyleName(cls);
    }

    /**
     * Removes a CSS class from the component's element.
     */
    public void removeClass(String cls) {
        removeStyleName(cls);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if (!rendered) {
            rendered = true;
            afterRender();
        }
    }

    /**
     * Called once, when the component is first attached to the document.
     */
    protected void afterRender() {
    }
}
