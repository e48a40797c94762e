/*
 * Subclasses GWT's StackPanel so it can be used as an INeptuneWidget; the constructor calls an
 * empty initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.StackPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class StackContainer extends StackPanel implements INeptuneWidget {


    public StackContainer () {
        initializeWidget ();
    }

    /**
     * The empty hook runs after the StackPanel constructor.
     */
    private void initializeWidget () {
        // do nothing.
    }
}
