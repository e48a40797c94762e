package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Frame;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.Frame</code>.
 */
public class FrameWidget extends Frame implements INeptuneWidget {

    /**
     * Creates an empty frame.
     */
    public FrameWidget() {
        super();
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
