package com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;

/**
 * @category Neptune Widget Toolkit
 * 
 */
public class ErrorPanel extends MessagePanel {

    protected HTMLWidget errorMessageHTML;
    
    private static final String STYLE_BACKGROUND_NONE = "background-none";
    private static final String ERROR_PANEL_STYLE = "nwt-MessagePanel-error";
    private static final String ERROR_LABEL_STYLE = "nwt-ErrorMessage";

    /**
     * Create a new ErrorPanel that shows its message as HTML
     * 
     */
    public ErrorPanel() {
        
        // The error look goes on the superclass's scroll container, so it covers the whole panel
        // and not just the message widget.
        scrollPanel.addStyleName(ERROR_PANEL_STYLE);
        
        // get rid of the messageLabel from the superclass
        mainPanel.remove(messageLabel);

        // add errorMessageHTML in place of the messageLabel
        errorMessageHTML = new HTMLWidget();
        // From here on setText and setHTML write to errorMessageHTML, so the superclass's
        // messageLabel is never shown.
        mainPanel.add(errorMessageHTML);
        
        // remove background style
        mainPanel.addStyleName(STYLE_BACKGROUND_NONE);
        
        errorMessageHTML.addStyleName(ERROR_LABEL_STYLE);
        
    }

    /**
     * Sets the text for the message panel.
     * 
     * @param text String
     */
    @Override
    public void setText(String text) {

        // Overridden so plain text lands in errorMessageHTML, the widget that replaced
        // messageLabel.
        errorMessageHTML.setText(text);
        
    }

    /**
     * Sets the HTML for the message panel.
     * 
     * @param html String
     */
    public void setHTML(String html) {

        // Unlike setText, the string goes to setHTML and is shown as markup.
        errorMessageHTML.setHTML(html);
    
    }
    
}
