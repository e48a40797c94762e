package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.HTML;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.HTML</code>.
 */
public class HTMLWidget extends HTML implements INeptuneWidget {

    /**
     * Creates an empty HTML widget.
     */
    public HTMLWidget() {
        super();
        initializeWidget();
    }

    /**
     * Creates an HTML widget with the specified HTML contents.
     * 
     * @param html the new widget's HTML contents
     */
    public HTMLWidget(String html) {
        super(html);
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
