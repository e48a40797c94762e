/*
 * Handler interface that receives RefreshEvent notifications through onRefresh.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

public interface RefreshHandler extends EventHandler {
	void onRefresh(RefreshEvent event);
}
