/*
 * Listener that PageResizeEvent.dispatch calls with the event when a resize is fired.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event;

import com.google.gwt.event.shared.EventHandler;

public interface PageResizeHandler extends EventHandler {

	void onPageResize(PageResizeEvent event);
	
}
