/*
 * Event source that accepts RefreshHandler listeners and returns a HandlerRegistration for
 * removing them later.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasRefreshHandlers extends HasHandlers {
	HandlerRegistration addRefreshHandler(RefreshHandler handler);
}
