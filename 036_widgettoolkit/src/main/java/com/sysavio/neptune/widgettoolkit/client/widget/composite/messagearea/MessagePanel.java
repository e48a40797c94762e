package com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A panel showing a message as plain text. The content scrolls when the message is longer than
 * the panel. Subclasses may replace the message widget inside {@link #mainPanel}.
 * 
 * @category Neptune Widget Toolkit
 */
public class MessagePanel extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-MessagePanel";
    private static final String CONTENT_STYLE = "nwt-MessagePanel-content";
    private static final String MESSAGE_LABEL_STYLE = "nwt-InfoMessage";

    /**
     * The outermost widget of the panel.
     */
    protected ScrollPanel scrollPanel;

    /**
     * Holds the message widget.
     */
    protected VerticalContainer mainPanel;

    /**
     * Shows the message.
     */
    protected LabelWidget messageLabel;

    /**
     * Create a new, empty MessagePanel.
     */
    public MessagePanel() {
        mainPanel = new VerticalContainer();
        mainPanel.setStylePrimaryName(CONTENT_STYLE);
        mainPanel.setWidth("100%");

        messageLabel = new LabelWidget();
        messageLabel.addStyleName(MESSAGE_LABEL_STYLE);
        mainPanel.add(messageLabel);

        scrollPanel = new ScrollPanel(mainPanel);
        scrollPanel.setStylePrimaryName(STYLE_NAME);

        initWidget(scrollPanel);
    }

    /**
     * Sets the text for the message panel.
     * 
     * @param text String
     */
    public void setText(String text) {
        messageLabel.setText(text);
    }
}
