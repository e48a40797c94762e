package com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Shows one information or error message at a time above a view. The area is hidden while it has
 * no message, so it takes no room; {@link #reset()} clears it again.
 * 
 * @category Neptune Widget Toolkit
 */
public class MessageArea extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-MessageArea";

    private final MessagePanel infoPanel;
    private final ErrorPanel errorPanel;

    /**
     * Create a new, empty and hidden MessageArea.
     */
    public MessageArea() {
        VerticalContainer container = new VerticalContainer();
        container.setStylePrimaryName(STYLE_NAME);
        container.setWidth("100%");

        infoPanel = new MessagePanel();
        errorPanel = new ErrorPanel();
        container.add(infoPanel);
        container.add(errorPanel);

        initWidget(container);
        reset();
    }

    /**
     * Shows the given text as an information message, replacing any earlier message.
     */
    public void setInfoMessage(String message) {
        infoPanel.setText(message);
        show(infoPanel);
    }

    /**
     * Shows the given text as an error message, replacing any earlier message.
     */
    public void setErrorMessage(String message) {
        errorPanel.setText(message);
        show(errorPanel);
    }

    /**
     * Shows the given HTML as an error message, replacing any earlier message.
     */
    public void setErrorHTML(String html) {
        errorPanel.setHTML(html);
        show(errorPanel);
    }

    /**
     * Clears the message and hides the area.
     */
    public void reset() {
        infoPanel.setText("");
        errorPanel.setText("");
        infoPanel.setVisible(false);
        errorPanel.setVisible(false);
        setVisible(false);
    }

    private void show(MessagePanel panel) {
        infoPanel.setVisible(panel == infoPanel);
        errorPanel.setVisible(panel == errorPanel);
        setVisible(true);
    }
}
