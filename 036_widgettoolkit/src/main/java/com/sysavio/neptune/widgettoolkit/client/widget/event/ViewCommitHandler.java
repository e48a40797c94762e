package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Event handler for {@link ViewCommitEvent}.
 * 
 * @param <T> the data type to pass into the event
 * 
 */
public interface ViewCommitHandler<T> extends EventHandler {
	/**
	 * The committed data is available from event.getData().
	 */
	void onCommit(ViewCommitEvent<T> event);
}
