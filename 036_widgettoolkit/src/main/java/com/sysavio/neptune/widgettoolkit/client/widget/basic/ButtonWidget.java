package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.Button</code>.
 */
public class ButtonWidget extends Button implements INeptuneWidget {

    /**
     * Creates a button with no caption.
     */
    public ButtonWidget() {
        super();
        initializeWidget();
    }

    /**
     * Creates a button with the given HTML caption.
     * 
     * @param html the HTML caption
     */
    public ButtonWidget(String html) {
        super(html);
        initializeWidget();
    }

    /**
     * Creates a button with the given HTML caption and click handler.
     * 
     * @param html the HTML caption
     * @param handler the click handler
     */
    public ButtonWidget(String html, ClickHandler handler) {
        super(html, handler);
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
