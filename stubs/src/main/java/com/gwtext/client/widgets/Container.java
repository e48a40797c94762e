package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a
 * component holding child widgets in its body element, in order.
 * <p>
 * Components hold no resources beyond their GWT widgets in this stand-in, so removing a child
 * never has to destroy anything; the auto-destroy settings only keep the callers' API.
 */
public class Container extends Component {

    /**
     * Adds a child at the end of the body.
     */
    @Override
    public void add(Widget widget) {
        add(widget, getBodyElement());
    }

    /**
     * Inserts a child before the child at the given index.
     */
    public void insert(Widget widget, int beforeIndex) {
        insert(widget, getBodyElement(), beforeIndex, true);
    }

    /**
     * The element holding the children.
     */
    protected Element getBodyElement() {
        return getElement();
    }

    /**
     * Returns the child components in order, or null when there are none.
     */
    public Component[] getComponents() {
        List<Component> components = new ArrayList<Component>();
        for (Widget child : getChildren()) {
            if (child instanceof Component) {
                components.add((Component) child);
            }
        }
        return components.isEmpty() ? null : components.toArray(new Component[components.size()]);
    }

    /**
     * Removes the child component. See the class comment about destroying.
     */
    public boolean remove(Component component, boolean autoDestroy) {
        return remove(component);
    }

    /**
     * See the class comment about destroying.
     */
    public void setAutoDestroy(boolean autoDestroy) {
    }

    /**
     * Lays the children out again. The base container needs no layout.
     */
    public void doLayout() {
    }
}
