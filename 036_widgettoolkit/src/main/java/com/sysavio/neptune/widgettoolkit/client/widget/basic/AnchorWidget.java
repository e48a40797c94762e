package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.RootPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Every constructor calls initializeWidget after super, so shared setup placed there runs once for
 * each construction path.
 */
public class AnchorWidget extends Anchor implements INeptuneWidget {

    /**
     * Creates an empty anchor.
     */
    public AnchorWidget() {
        super();
        initializeWidget();
    }

    /**
     * Creates an anchor with the specified text.
     * 
     * @param text
     *            the anchor's text
     */
    public AnchorWidget(String text) {
        super(text);
        initializeWidget();
    }

    /**
     * Creates an anchor with the specified text and target URL.
     * 
     * @param text
     *            the anchor's text
     * @param href
     *            the URL to which it will link
     */
    public AnchorWidget(String text, String href) {
        super(text, href);
        initializeWidget();
    }

    /**
     * Creates an anchor with the specified text and target URL.
     * 
     * @param text
     *            the anchor's text
     */
    public AnchorWidget(String text, String href, String target) {
        super(text, href, target);
        initializeWidget();
    }

    /**
     * Creates an anchor with the specified text.
     * 
     * @param text
     *            the anchor's text
     * @param asHTML
     *            <code>true</code> to treat the specified text as html
     */
    public AnchorWidget(String text, boolean asHTML) {
        super(text, asHTML);
        initializeWidget();
    }

    /**
     * Creates an anchor with the specified text and target URL.
     * 
     * @param text
     *            the anchor's text
     * @param asHTML
     *            <code>true</code> to treat the specified text as html
     * @param href
     *            the URL to which it will link
     */
    public AnchorWidget(String text, boolean asHTML, String href) {
        super(text, asHTML, href);
        initializeWidget();
    }

    /**
     * Creates an anchor with the specified text and target URL.
     * 
     * @param text
     *            the anchor's text
     * @param asHTML
     *            <code>true</code> to treat the specified text as html
     */
    public AnchorWidget(String text, boolean asHTML, String href, String target) {
        super(text, asHTML, href, target);
        initializeWidget();
    }

    /**
     * This constructor may be used by subclasses to explicitly use an existing
     * element. This element must be an <code>&lt;a&gt;</code> element.
     * 
     * @param element
     *            the element to be used
     */
    protected AnchorWidget(Element element) {
        // This runs in wrap as well, so any setup in initializeWidget also applies to wrapped
        // elements.
        super(element);
        initializeWidget();
    }

    /**
     * Initialize the widget.
     */
    private void initializeWidget() {

    }

    /**
     * Creates a widget wrapper around an existing DOM element. The element must
     * already be attached to the document body.
     * 
     * This method can be used to turn existing HTML (from server generated HTML
     * pages) into a widget. This existing element may then be wrapped in a
     * widget using the {@link #wrap(Element)} method.
     * 
     * @param element
     *            the element to be wrapped
     * @return return the widget associated with this element
     */
    public static AnchorWidget wrap(Element element) {

        // Assert that the element is attached.
        assert Document.get().getBody().isOrHasChild(element);

        // The assertion above runs only when assertions are enabled; otherwise a detached element
        // is not rejected here.
        AnchorWidget widget = new AnchorWidget(element);

        // Mark it attached and remember it for cleanup.
        widget.onAttach();
        // onAttach marks the widget attached without any parent panel. Registering it here makes
        // GWT detach it on window close, so its event hookup is released.
        RootPanel.detachOnWindowClose(widget);

        return widget;
    }

}
