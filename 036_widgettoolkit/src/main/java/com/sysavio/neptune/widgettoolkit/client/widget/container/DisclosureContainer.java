package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.HasAnimation;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

import java.util.Iterator;

/**
 * <p>The disclosure panel is very similar to a tree element, in that it allows the user to compress/expand the view of an
 * element. In this case, it's a container rather than a tree element
 *
 *
 */
public class DisclosureContainer extends Composite implements HasOpenHandlers<DisclosureContainer>, HasCloseHandlers<DisclosureContainer>,
        HasWidgets, HasAnimation, INeptuneWidget {
    /**
     * Wrapped with Composite, so only the methods below are exposed, not DisclosurePanel's own.
     */
    private DisclosurePanel panel;
    /**
     * The panel's real content; it is set once and never replaced. add, remove, clear and iterator
     * work on this single slot, so at most one child exists.
     */
    private SimplePanel contentWrapper;        

    public DisclosureContainer() {
        panel = new DisclosurePanel();
        initializeWidget();
    }

    public DisclosureContainer(final String headerText) {
        panel = new DisclosurePanel(headerText);
        initializeWidget();
    }

    public DisclosureContainer(final ImageResource openImage, final ImageResource closedImage, final String headerText) {
        panel = new DisclosurePanel(openImage, closedImage, headerText);
        initializeWidget();
    }

    /**
     * Order matters. Handlers and content are attached before initWidget, which may run only once,
     * in the constructor.
     */
    private void initializeWidget() {
        final EventDelegator delegator = new EventDelegator();
        
        panel.addOpenHandler(delegator);
        panel.addCloseHandler(delegator);
        
        contentWrapper = new SimplePanel();
        panel.setContent(contentWrapper);
        
        initWidget(panel);
    }

    @Override
    public HandlerRegistration addOpenHandler(final OpenHandler<DisclosureContainer> handler) {
        // Handlers get this container, not the inner panel, as the event source.
        return this.addHandler(handler, OpenEvent.getType());
    }

    @Override
    public HandlerRegistration addCloseHandler(final CloseHandler<DisclosureContainer> handler) {
        return this.addHandler(handler, CloseEvent.getType());
    }

    /**
     * The add method is used to set the content of the container. Only one
     * child widget is allowed; adding while content is present throws an
     * {@link IllegalStateException}.
     * 
     * Used in conjunction with {@link DisclosureContainer#setContent(Widget)}
     * 
     */
    @Override
    public void add(final Widget w) {
        // An explicit check gives a clear message. Use setContent to replace the existing child.
        if(this.getContent() != null) {
            throw new IllegalStateException("DisclosureContainer can only contain one child widget");
        }
        this.contentWrapper.add(w);
    }

    /**
     * The remove method removes a specific widget from the container of children
     */
    @Override
    public boolean remove(final Widget w) {
        // Returns false when w is not the current content.
        return this.contentWrapper.remove(w);
    }
    
    /**
     * Removes all widgets from the container of children
     */
    @Override
    public void clear() {
        this.contentWrapper.clear();
    }
    
    @Override
    public Iterator<Widget> iterator() {
        // Yields at most one widget.
        return this.contentWrapper.iterator();
    }

    @Override
    public boolean isAnimationEnabled() {
        return panel.isAnimationEnabled();
    }

    /**
     * Enables/disables interpolated animation.
     */
    @Override
    public void setAnimationEnabled(final boolean enable) {
        panel.setAnimationEnabled(enable);
    }

    /**
     * Null when there is no content.
     */
    public Widget getContent() {
        return contentWrapper.getWidget();
    }

    public Widget getHeader() {
        return panel.getHeader();
    }

    public HasText getHeaderTextAccessor() {
        return panel.getHeaderTextAccessor();
    }

    public boolean isOpen() {
        return panel.isOpen();
    }

    /**
     * Sets the contents.
     * 
     * Unlike the {@link DisclosureContainer#add(Widget)} opperation, this
     * opperation is destructive to the current content
     */
    public void setContent(final Widget content) {
        contentWrapper.setWidget(content);
    }

    public void setHeader(final Widget headerWidget) {
        panel.setHeader(headerWidget);
    }

    public void setOpen(final boolean isOpen) {
        panel.setOpen(isOpen);
    }

    /**
     * Re-fires the inner panel's open and close events with this container as the source. A panel
     * toggle then reaches handlers added through addOpenHandler and addCloseHandler.
     */
    private final class EventDelegator implements OpenHandler<DisclosurePanel>, CloseHandler<DisclosurePanel> {
    	public void onOpen(OpenEvent<DisclosurePanel> event) {
    		// The qualified super call reaches Widget's protected delegateEvent from this inner
    		// class.
    		DisclosureContainer.super.delegateEvent(DisclosureContainer.this, event);
    	}
    	
    	public void onClose(CloseEvent<DisclosurePanel> event) {
    		DisclosureContainer.super.delegateEvent(DisclosureContainer.this, event);
    	}
    }
}
