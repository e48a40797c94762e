package org.gwtportlets.portlet.client.layout;

import java.io.Serializable;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * How a layout places one child; kept as the child's layout data.
 */
public abstract class LayoutConstraints implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Overflow value that leaves the overflow of the child to the style sheet.
     */
    public static final String OVERFLOW_CSS = "css";

    /**
     * The CSS overflow of the child; null or {@link #OVERFLOW_CSS} leaves it to the style sheet.
     */
    private String overflow;

    protected LayoutConstraints() {
    }

    protected LayoutConstraints(String overflow) {
        this.overflow = overflow;
    }

    public String getOverflow() {
        return overflow;
    }
}
