package com.gwtext.client.widgets.portal;

import com.gwtext.client.widgets.Container;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a
 * column of a {@link Portal} holding portlets one below the other.
 */
public class PortalColumn extends Container {

    private static final String STYLE_NAME = "x-portal-column";

    public PortalColumn() {
        addStyleName(STYLE_NAME);
    }
}
