package org.gwtportlets.portlet.client.event;

import org.gwtportlets.portlet.client.WidgetFactory;
import org.gwtportlets.portlet.client.layout.Container;

import java.util.EventObject;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Broadcast when the page to show changes: its name, the factory of its widget, and whether the
 * user may edit it. The page widget calls {@link #editPage(Container)} when the user asks to edit.
 */
public class PageChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String pageName;
    private boolean editable;
    private WidgetFactory widgetFactory;

    public PageChangeEvent(Object source) {
        super(source);
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public WidgetFactory getWidgetFactory() {
        return widgetFactory;
    }

    public void setWidgetFactory(WidgetFactory widgetFactory) {
        this.widgetFactory = widgetFactory;
    }

    /**
     * Called when the user asks to edit the page shown; the container is the root container of
     * the page. Does nothing unless the sender of the event supports editing.
     */
    public void editPage(Container container) {
    }
}
