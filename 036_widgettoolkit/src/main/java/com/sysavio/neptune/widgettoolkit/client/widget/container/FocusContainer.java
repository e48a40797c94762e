/*
 * Wraps GWT's FocusPanel, which makes its one child focusable and lets it receive key and mouse
 * events, as an INeptuneWidget; both constructors call an empty hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic focus container.
 *
 */
public class FocusContainer extends FocusPanel implements INeptuneWidget {
    public FocusContainer() {
        initializeWidget();
    }

    public FocusContainer(final Widget widget) {
        super(widget);
        initializeWidget();
    }

    private void initializeWidget() {

    }
}
