package com.gwtext.client.widgets.portal;

import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.dd.DragData;
import com.gwtext.client.dd.DragSource;
import com.gwtext.client.dd.DropTargetConfig;
import com.gwtext.client.widgets.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: places
 * a portlet dropped on a {@link Portal} into the column under the mouse, before the first portlet
 * whose middle lies below the mouse. Creating a drop zone makes it the portal's drop zone.
 */
public class PortalDropZone {

    private final Portal portal;

    /**
     * @param portal the portal whose drops this zone places
     * @param config options of the drop target; none are needed, so it may be null
     */
    public PortalDropZone(Portal portal, DropTargetConfig config) {
        this.portal = portal;
        portal.setDropZone(this);
    }

    /**
     * Moves the dropped portlet to its new place.
     *
     * @return true if a portlet was moved
     */
    public boolean notifyDrop(DragSource source, EventObject e, DragData data) {
        Component dragged = data.getComponent();
        if (!(dragged instanceof Portlet)) {
            return false;
        }
        Portlet portlet = (Portlet) dragged;

        List<PortalColumn> columns = new ArrayList<PortalColumn>();
        for (Widget child : portal) {
            if (child instanceof PortalColumn) {
                columns.add((PortalColumn) child);
            }
        }
        if (columns.isEmpty()) {
            return false;
        }

        int[] xy = e.getXY();
        // The column under the mouse; left of the first column gives the first, right of the last
        // gives the last.
        PortalColumn target = columns.get(0);
        for (PortalColumn column : columns) {
            if (xy[0] >= column.getAbsoluteLeft()) {
                target = column;
            }
        }

        int index = 0;
        for (Widget child : target) {
            if (child == portlet) {
                continue;
            }
            if (child.getAbsoluteTop() + child.getOffsetHeight() / 2 < xy[1]) {
                index++;
            }
        }

        if (portlet.getParent() instanceof PortalColumn) {
            ((PortalColumn) portlet.getParent()).remove(portlet, false);
        }
        target.insert(portlet, index);
        portal.doLayout();
        return true;
    }
}
