package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.DOM;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a bar
 * filled to the current value (0 to 1) with a text on top.
 */
public class ProgressBar extends Component {

    private static final String STYLE_NAME = "x-progress-wrap";
    private static final String STYLE_BAR = "x-progress-bar";
    private static final String STYLE_TEXT = "x-progress-text";

    private final Element bar;
    private final Element text;

    public ProgressBar() {
        addStyleName(STYLE_NAME);
        getElement().getStyle().setProperty("position", "relative");
        bar = DOM.createDiv();
        bar.setClassName(STYLE_BAR);
        bar.getStyle().setHeight(100, Unit.PCT);
        text = DOM.createDiv();
        text.setClassName(STYLE_TEXT);
        text.getStyle().setProperty("position", "absolute");
        text.getStyle().setTop(0, Unit.PX);
        text.getStyle().setLeft(0, Unit.PX);
        text.getStyle().setWidth(100, Unit.PCT);
        text.getStyle().setProperty("textAlign", "center");
        getElement().appendChild(bar);
        getElement().appendChild(text);
        setValue(0);
    }

    /**
     * Fills the bar to the given fraction; values outside 0 to 1 are clamped.
     */
    public void setValue(float value) {
        float clamped = Math.max(0, Math.min(1, value));
        bar.getStyle().setWidth(clamped * 100, Unit.PCT);
    }

    /**
     * Sets the text shown on the bar.
     */
    public void setText(String value) {
        text.setInnerText(value != null ? value : "");
    }
}
