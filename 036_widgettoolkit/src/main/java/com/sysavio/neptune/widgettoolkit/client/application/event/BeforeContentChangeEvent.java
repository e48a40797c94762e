/*
 * A GWT event that carries a widget and a cancel flag and reaches each BeforeContentChangeHandler
 * through dispatch. Any handler may call cancel, and the code that fired the event can read
 * isCanceled afterwards; the flag only ever moves from false to true.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Widget;

public class BeforeContentChangeEvent extends GwtEvent<BeforeContentChangeHandler> {

    private static Type<BeforeContentChangeHandler> TYPE;
    private final Widget contentWidget;
    private boolean canceled = false;

    public BeforeContentChangeEvent(Widget contentWidget) {
        this.contentWidget = contentWidget;
    }

    /**
     * Creates the type key on the first call and returns that same key afterwards, so all handlers
     * and instances share one key.
     */
    public static Type<BeforeContentChangeHandler> getType() {
        if (TYPE == null) {
            TYPE = new Type<BeforeContentChangeHandler>();
        }
        return TYPE;
    }

    @Override
    public Type<BeforeContentChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BeforeContentChangeHandler handler) {
        handler.onBeforeContentChange(this);
    }

    public Widget getContentWidget() {
        return contentWidget;
    }
    
    public void cancel() {
        canceled = true;
    }
    
    public boolean isCanceled() {
        return canceled;
    }

}
