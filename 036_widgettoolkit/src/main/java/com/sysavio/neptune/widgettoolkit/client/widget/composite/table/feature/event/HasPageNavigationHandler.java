/*
 * Marks a GWT event source that accepts PageNavigationHandler listeners; the returned
 * HandlerRegistration removes the listener again.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasPageNavigationHandler extends HasHandlers {

    public HandlerRegistration addPageNavigationHandler(PageNavigationHandler handler);
	
}
