package com.gwtext.client.widgets.portal;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.gwtext.client.widgets.Panel;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a panel
 * shown in a {@link PortalColumn}, which the user moves by dragging its header.
 */
public class Portlet extends Panel {

    private static final String STYLE_NAME = "x-portlet";

    public Portlet() {
        this(null);
    }

    public Portlet(String title) {
        super(title);
        addStyleName(STYLE_NAME);
        getHeaderElement().setDraggable(Element.DRAGGABLE_TRUE);
        addDomHandler(new DragStartHandler() {
            @Override
            public void onDragStart(DragStartEvent event) {
                // Only the header starts a portlet drag; drags inside the body are left alone.
                Element target = Element.as(event.getNativeEvent().getEventTarget());
                if (!getHeaderElement().isOrHasChild(target)) {
                    return;
                }
                // Some browsers start a drag only when data is set.
                event.setData("text", getTitle());
                Portal.setDraggedPortlet(Portlet.this);
            }
        }, DragStartEvent.getType());
        addDomHandler(new DragEndHandler() {
            @Override
            public void onDragEnd(DragEndEvent event) {
                // A drop outside any portal ends the drag without a move.
                Portal.setDraggedPortlet(null);
            }
        }, DragEndEvent.getType());
    }
}
