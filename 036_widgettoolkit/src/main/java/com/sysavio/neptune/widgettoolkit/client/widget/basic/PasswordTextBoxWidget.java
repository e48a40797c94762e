package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.PasswordTextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.PasswordTextBox</code>.
 */
public class PasswordTextBoxWidget extends PasswordTextBox implements INeptuneWidget {

    /**
     * Creates an empty password text box.
     */
    public PasswordTextBoxWidget() {
        super();
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
