package org.gwtportlets.portlet.client.layout;

import com.google.gwt.dom.client.Element;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * DOM helpers of the layouts.
 */
public final class LDOM {

    private LDOM() {
    }

    /**
     * Whether a point in page coordinates lies inside the box of an element.
     */
    public static boolean contains(Element element, int x, int y) {
        return x >= element.getAbsoluteLeft() && x < element.getAbsoluteRight()
            && y >= element.getAbsoluteTop() && y < element.getAbsoluteBottom();
    }
}
