/*
 * A listener invoked with each ShowAboutEvent dispatched to it.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.EventHandler;

public interface ShowAboutHandler extends EventHandler {

	void onShowAbout(ShowAboutEvent event);
	
}
