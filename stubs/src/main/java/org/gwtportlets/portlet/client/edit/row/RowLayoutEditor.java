package org.gwtportlets.portlet.client.edit.row;

import com.google.gwt.user.client.ui.Widget;

import org.gwtportlets.portlet.client.edit.LayoutEditor;
import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.LDOM;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Editor of a row layout container: a click on a child picks it up, to be dropped elsewhere.
 */
public class RowLayoutEditor extends LayoutEditor {

    @Override
    public boolean onMouseDown(int x, int y) {
        Container container = getContainer();
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget child = container.getWidget(i);
            if (LDOM.contains(child.getElement(), x, y)) {
                getPageEditor().pickUpWidget(child);
                return true;
            }
        }
        return false;
    }
}
