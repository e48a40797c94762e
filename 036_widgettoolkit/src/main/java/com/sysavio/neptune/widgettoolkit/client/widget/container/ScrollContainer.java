/*
 * Subclasses GWT's ScrollPanel so it can be used as an INeptuneWidget, either empty or wrapping a
 * given child; both constructors end with an initialization hook that does nothing.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class ScrollContainer extends ScrollPanel implements INeptuneWidget {


    public ScrollContainer () {
        initializeWidget ();
    }

    public ScrollContainer (Widget child) {
        super (child);
        initializeWidget ();
    }

    /**
     * Runs last in both constructors, after the superclass has built the panel.
     */
    private void initializeWidget () {
        // do nothing.
    }
}
