package com.gwtext.client.widgets.portal;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.dd.DragData;
import com.gwtext.client.dd.DragSource;
import com.gwtext.client.widgets.Component;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.layout.ColumnLayoutData;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a panel
 * laying its {@link PortalColumn}s side by side, each taking the share of the width given when it
 * was added. Portlets are moved by dragging their header (browser drag and drop) and dropping
 * them over a column; the portal's {@link PortalDropZone} places them.
 */
public class Portal extends Panel {

    private static final String STYLE_NAME = "x-portal";

    /**
     * The portlet being dragged, if any. Only one drag can run at a time in a page.
     */
    private static Portlet draggedPortlet = null;

    private final Map<Component, ColumnLayoutData> layoutData = new HashMap<Component, ColumnLayoutData>();

    private PortalDropZone dropZone = null;

    public Portal() {
        addStyleName(STYLE_NAME);
        addDomHandler(new DragOverHandler() {
            @Override
            public void onDragOver(DragOverEvent event) {
                // Accepting the drop is only signalled for portlets, so other drags are left alone.
                if (draggedPortlet != null) {
                    event.preventDefault();
                }
            }
        }, DragOverEvent.getType());
        addDomHandler(new DropHandler() {
            @Override
            public void onDrop(DropEvent event) {
                Portlet portlet = draggedPortlet;
                if (portlet == null) {
                    return;
                }
                event.preventDefault();
                draggedPortlet = null;
                getDropZone().notifyDrop(new DragSource(portlet), new EventObject(event.getNativeEvent()),
                        new DragData(portlet));
            }
        }, DropEvent.getType());
    }

    /**
     * Adds a column taking the given share of the width.
     */
    public void add(Component column, ColumnLayoutData columnLayoutData) {
        layoutData.put(column, columnLayoutData);
        add(column);
        applyLayout(column);
    }

    @Override
    public void doLayout() {
        for (Widget child : getChildren()) {
            if (child instanceof Component) {
                applyLayout((Component) child);
            }
        }
    }

    private void applyLayout(Component column) {
        ColumnLayoutData data = layoutData.get(column);
        if (data != null) {
            column.getElement().getStyle().setProperty("display", "inline-block");
            column.getElement().getStyle().setProperty("verticalAlign", "top");
            column.getElement().getStyle().setProperty("boxSizing", "border-box");
            column.getElement().getStyle().setWidth(data.getColumnWidth() * 100, Unit.PCT);
        }
    }

    /**
     * The drop zone placing dropped portlets: the last one created for this portal, or a default
     * one.
     */
    PortalDropZone getDropZone() {
        if (dropZone == null) {
            dropZone = new PortalDropZone(this, null);
        }
        return dropZone;
    }

    void setDropZone(PortalDropZone dropZone) {
        this.dropZone = dropZone;
    }

    static void setDraggedPortlet(Portlet portlet) {
        draggedPortlet = portlet;
    }
}
