package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewAnchorChangeHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;

/**
 * A view whose content widget is built only when first needed: when an anchor is set, when the
 * view is shown, or when a subclass calls {@link #ensureWidget()}. Until then
 * {@link #getWidget()} returns null.
 * <p>
 * Subclasses build the content in {@link #createWidget()}, apply an anchor in
 * {@link #setWidgetAnchor(String)}, describe their state in {@link #getAnchor()}, and report their
 * own anchor changes through {@link #fireViewAnchorChangeEvent(String)}.
 */
public abstract class LazyView extends Composite implements HasAnchor, HasViewAnchorChangeHandlers {

    /**
     * Holds the content widget once it is built.
     */
    private final SimpleContainer container;

    private Widget widget = null;

    protected LazyView() {
        container = new SimpleContainer();
        initWidget(container);
    }

    /**
     * Builds the content widget. Called once, the first time the content is needed.
     * 
     * @return the content widget
     */
    protected abstract Widget createWidget();

    /**
     * Applies the given anchor to the content. The content widget exists when this is called.
     * 
     * @param anchor the anchor for this view, without the menu part
     */
    protected abstract void setWidgetAnchor(String anchor);

    /**
     * Builds the content widget unless it exists already.
     */
    protected void ensureWidget() {
        if (widget == null) {
            widget = createWidget();
            container.setWidget(widget);
        }
    }

    /**
     * Returns the content widget, or null while it has not been built.
     */
    @Override
    public Widget getWidget() {
        return widget;
    }

    /**
     * Builds the content if needed, then applies the anchor to it.
     */
    @Override
    public void setAnchor(String anchor) {
        ensureWidget();
        setWidgetAnchor(anchor);
    }

    /**
     * Brings the view back to its initial state. The base view has no state of its own.
     */
    public void reset() {
    }

    @Override
    public HandlerRegistration addViewAnchorChangeHandler(ViewAnchorChangeHandler handler) {
        return addHandler(handler, ViewAnchorChangeEvent.getType());
    }

    /**
     * Tells the registered handlers that the anchor of this view has changed.
     * 
     * @param anchor the new anchor of this view
     */
    protected void fireViewAnchorChangeEvent(String anchor) {
        fireEvent(new ViewAnchorChangeEvent(anchor));
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        ensureWidget();
    }
}
