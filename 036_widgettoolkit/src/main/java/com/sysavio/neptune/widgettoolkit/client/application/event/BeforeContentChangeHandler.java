/*
 * A listener that is called with each BeforeContentChangeEvent and may cancel it.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.EventHandler;

public interface BeforeContentChangeHandler extends EventHandler {

	public void onBeforeContentChange(BeforeContentChangeEvent event);

}
