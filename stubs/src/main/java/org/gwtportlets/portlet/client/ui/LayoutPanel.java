package org.gwtportlets.portlet.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.Layout;
import org.gwtportlets.portlet.client.layout.LayoutConstraints;
import org.gwtportlets.portlet.client.layout.RowLayout;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * A panel whose children are placed by its {@link Layout} (a column {@link RowLayout} unless
 * given another).
 */
public class LayoutPanel extends ComplexPanel implements Container {

    private Layout layout;

    public LayoutPanel() {
        this(new RowLayout());
    }

    public LayoutPanel(Layout layout) {
        setElement(DOM.createDiv());
        this.layout = layout;
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    /**
     * Adds a widget with the default constraints of a row layout.
     */
    @Override
    public void add(Widget widget) {
        add(widget, new RowLayout.Constraints());
    }

    /**
     * Adds a widget with a fixed size in pixels along the layout direction.
     */
    public void add(Widget widget, float size) {
        add(widget, new RowLayout.Constraints(size, 0));
    }

    public void add(Widget widget, LayoutConstraints constraints) {
        widget.setLayoutData(constraints);
        add(widget, getElement());
    }

    @Override
    public void insert(Widget widget, int beforeIndex, LayoutConstraints constraints) {
        widget.setLayoutData(constraints);
        insert(widget, getElement(), beforeIndex, true);
    }

    @Override
    public void layout() {
        layout.layout(this);
        for (int i = 0; i < getWidgetCount(); i++) {
            Widget child = getWidget(i);
            if (child instanceof Container) {
                ((Container) child).layout();
            }
        }
    }
}
