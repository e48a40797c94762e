package org.gwtportlets.portlet.client.layout;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;

import java.io.Serializable;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Places the children of a container one after the other: in a column (top to bottom) or in a
 * row (left to right). Along that direction a child takes its fixed size in pixels when it has
 * one; in a row the children without one share the width by their weights, in a column their
 * height is their own.
 */
public class RowLayout implements Layout, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean column;

    /**
     * A column layout.
     */
    public RowLayout() {
        this(true);
    }

    /**
     * @param column true for a column (top to bottom), false for a row (left to right)
     */
    public RowLayout(boolean column) {
        this.column = column;
    }

    public boolean isColumn() {
        return column;
    }

    @Override
    public void layout(Container container) {
        int count = container.getWidgetCount();
        float totalWeight = 0;
        for (int i = 0; i < count; i++) {
            Constraints c = getConstraints(container.getWidget(i));
            if (c.getSize() <= 0) {
                totalWeight += c.getWeight();
            }
        }
        for (int i = 0; i < count; i++) {
            Widget widget = container.getWidget(i);
            Constraints c = getConstraints(widget);
            Style style = widget.getElement().getStyle();
            if (column) {
                style.setProperty("display", "block");
                style.setProperty("height", c.getSize() > 0 ? Math.round(c.getSize()) + "px" : "");
            } else {
                style.setProperty("display", "inline-block");
                style.setProperty("verticalAlign", "top");
                style.setProperty("boxSizing", "border-box");
                if (c.getSize() > 0) {
                    style.setProperty("width", Math.round(c.getSize()) + "px");
                } else if (c.getWeight() > 0 && totalWeight > 0) {
                    style.setProperty("width", (c.getWeight() * 100 / totalWeight) + "%");
                } else {
                    style.setProperty("width", "");
                }
            }
            String overflow = c.getOverflow();
            if (overflow != null && !LayoutConstraints.OVERFLOW_CSS.equals(overflow)) {
                style.setProperty("overflow", overflow);
            }
        }
    }

    private static Constraints getConstraints(Widget widget) {
        Object data = widget.getLayoutData();
        return (data instanceof Constraints) ? (Constraints) data : new Constraints();
    }

    /**
     * How a {@link RowLayout} places one child.
     */
    public static class Constraints extends LayoutConstraints {

        private static final long serialVersionUID = 1L;

        /** Fixed size in pixels along the layout direction; 0 for none. */
        private float size;

        /** Share of the row's width among the children without a fixed size. */
        private float weight;

        /**
         * No fixed size, weight 1.
         */
        public Constraints() {
            this(0, 1, null);
        }

        /**
         * No fixed size and no weight: the child is sized by its style, with the given overflow.
         */
        public Constraints(String overflow) {
            this(0, 0, overflow);
        }

        public Constraints(float size, float weight) {
            this(size, weight, null);
        }

        public Constraints(float size, float weight, String overflow) {
            super(overflow);
            this.size = size;
            this.weight = weight;
        }

        public float getSize() {
            return size;
        }

        public float getWeight() {
            return weight;
        }
    }
}
