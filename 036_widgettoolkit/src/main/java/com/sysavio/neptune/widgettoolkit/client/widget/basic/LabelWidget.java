package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.Label</code>.
 */
public class LabelWidget extends Label implements INeptuneWidget {

    /**
     * Creates an empty label.
     */
    public LabelWidget() {
        super();
        initializeWidget();
    }

    /**
     * Creates a label with the specified text.
     * 
     * @param text the new label's text
     */
    public LabelWidget(String text) {
        super(text);
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
