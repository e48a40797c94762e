package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a
 * container with a header showing its title above a body holding its children.
 */
public class Panel extends Container {

    private static final String STYLE_NAME = "x-panel";
    private static final String STYLE_HEADER = "x-panel-header";
    private static final String STYLE_BODY = "x-panel-body";
    private static final String STYLE_NO_BORDER = "x-panel-noborder";

    private final Element header;
    private final Element body;

    public Panel() {
        this(null);
    }

    public Panel(String title) {
        addStyleName(STYLE_NAME);
        header = DOM.createDiv();
        header.setClassName(STYLE_HEADER);
        body = DOM.createDiv();
        body.setClassName(STYLE_BODY);
        getElement().appendChild(header);
        getElement().appendChild(body);
        setTitle(title);
    }

    /**
     * Sets the text of the header; without a title the header is hidden.
     */
    @Override
    public void setTitle(String title) {
        header.setInnerText(title != null ? title : "");
        header.getStyle().setProperty("display", title != null ? "" : "none");
    }

    @Override
    public String getTitle() {
        return header.getInnerText();
    }

    /**
     * Shows or hides the border of the panel.
     */
    public void setBorder(boolean border) {
        setStyleName(STYLE_NO_BORDER, !border);
    }

    /**
     * The header element, above the body.
     */
    protected Element getHeaderElement() {
        return header;
    }

    @Override
    protected Element getBodyElement() {
        return body;
    }
}
