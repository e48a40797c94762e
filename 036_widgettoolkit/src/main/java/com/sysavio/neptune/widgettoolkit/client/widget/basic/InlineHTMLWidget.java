package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.InlineHTML;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.InlineHTML</code>.
 */
public class InlineHTMLWidget extends InlineHTML implements INeptuneWidget {

    /**
     * Creates an inline HTML widget with the specified HTML contents.
     * 
     * @param html the new widget's HTML contents
     */
    public InlineHTMLWidget(String html) {
        super(html);
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
