package org.gwtportlets.portlet.client;

import com.google.gwt.user.client.ui.Widget;

import java.io.Serializable;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * A serializable description of a widget that creates the widget on the client.
 */
public interface WidgetFactory<T extends Widget> extends Serializable {

    /**
     * Creates a new widget from this description.
     */
    T createWidget();
}
