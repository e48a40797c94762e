/*
 * Subclasses GWT's TabPanel so it can be used as an INeptuneWidget; the constructor calls an empty
 * initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.TabPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class TabContainer extends TabPanel implements INeptuneWidget {


    public TabContainer () {
        initializeWidget ();
    }


    /**
     * The empty hook runs after the TabPanel constructor.
     */
    private void initializeWidget () {
        // do nothing.
    }
}
