package org.gwtportlets.portlet.client.ui;

import com.google.gwt.user.client.ui.Button;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * A button whose look comes from the style sheet (style name "portlet-CssButton").
 */
public class CssButton extends Button {

    public CssButton(String text) {
        super(text);
        setStyleName("portlet-CssButton");
    }
}
