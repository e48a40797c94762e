/*
 * Listener that PageNavigationEvent.dispatch calls with the event when a page navigation is fired.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event;

import com.google.gwt.event.shared.EventHandler;

public interface PageNavigationHandler extends EventHandler {

	public void onPageNavigation(PageNavigationEvent event);
	
}
