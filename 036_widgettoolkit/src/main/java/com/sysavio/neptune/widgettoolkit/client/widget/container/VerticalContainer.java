/*
 * Subclasses GWT's VerticalPanel so it can be used as an INeptuneWidget; the constructor calls an
 * empty initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class VerticalContainer extends VerticalPanel implements INeptuneWidget {


    public VerticalContainer () {
        initializeWidget ();
    }


    /**
     * The empty hook runs after the VerticalPanel constructor.
     */
    private void initializeWidget () {
        // do nothing.
    }
}
