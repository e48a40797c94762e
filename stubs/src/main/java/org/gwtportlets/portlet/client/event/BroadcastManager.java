package org.gwtportlets.portlet.client.event;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Sends an event to every {@link BroadcastListener} widget on the page.
 */
public class BroadcastManager {

    private static final BroadcastManager INSTANCE = new BroadcastManager();

    protected BroadcastManager() {
    }

    /**
     * Returns the manager of the page.
     */
    public static BroadcastManager get() {
        return INSTANCE;
    }

    /**
     * Sends an event to every listener widget attached to the page, parents before children.
     */
    public void broadcast(Object event) {
        broadcast(RootPanel.get(), event);
    }

    private void broadcast(Widget widget, Object event) {
        if (widget instanceof BroadcastListener) {
            ((BroadcastListener) widget).onBroadcast(event);
        }
        if (widget instanceof HasWidgets) {
            // A listener may change its children, so the children are copied before the walk.
            List<Widget> children = new ArrayList<Widget>();
            for (Iterator<Widget> i = ((HasWidgets) widget).iterator(); i.hasNext();) {
                children.add(i.next());
            }
            for (Widget child : children) {
                broadcast(child, event);
            }
        }
    }
}
