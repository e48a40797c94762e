/*
 * Marks a GWT event source that accepts PageResizeHandler listeners, returning a
 * HandlerRegistration that can remove each one.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasPageResizeHandler extends HasHandlers {

    public HandlerRegistration addPageResizeHandler(PageResizeHandler handler);
	
}
