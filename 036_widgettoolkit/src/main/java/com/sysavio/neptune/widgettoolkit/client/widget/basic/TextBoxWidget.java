package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.TextBox</code>.
 */
public class TextBoxWidget extends TextBox implements INeptuneWidget {

    /**
     * Creates an empty text box.
     */
    public TextBoxWidget() {
        super();
        initializeWidget();
    }

    /**
     * Sets the hint shown in the empty text box.
     * 
     * @param placeHolder the hint text
     */
    public void setPlaceHolder(String placeHolder) {
        getElement().setAttribute("placeholder", placeHolder);
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
