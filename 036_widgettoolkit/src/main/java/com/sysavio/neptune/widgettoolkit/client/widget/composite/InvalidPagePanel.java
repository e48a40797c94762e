package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.ErrorPanel;

/**
 * Shown in place of a page that cannot be displayed, for example an unknown menu anchor. It shows
 * the given message as an error.
 */
public class InvalidPagePanel extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-InvalidPagePanel";

    /**
     * @param message the text explaining why the page is not shown
     */
    public InvalidPagePanel(String message) {
        ErrorPanel errorPanel = new ErrorPanel();
        errorPanel.setText(message);
        errorPanel.addStyleName(STYLE_NAME);
        initWidget(errorPanel);
    }
}
