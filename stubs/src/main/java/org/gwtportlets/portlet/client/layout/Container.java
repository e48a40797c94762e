package org.gwtportlets.portlet.client.layout;

import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * A panel whose children are placed by a {@link Layout}; each child carries its
 * {@link LayoutConstraints} as its layout data.
 */
public interface Container {

    int getWidgetCount();

    Widget getWidget(int index);

    /**
     * Returns the index of a child, or -1 when the widget is not a child.
     */
    int getWidgetIndex(Widget widget);

    /**
     * Inserts a widget before the given index, with the constraints the layout places it by.
     */
    void insert(Widget widget, int beforeIndex, LayoutConstraints constraints);

    Layout getLayout();

    /**
     * Places the children, and the children of nested containers, by their layouts.
     */
    void layout();
}
