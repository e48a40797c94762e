/*
 * Handler interface for ViewAnchorChangeEvent; onAnchorChange receives the event that holds the
 * new anchor.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Event handler for {@link ViewAnchorChangeEvent}.
 */
public interface ViewAnchorChangeHandler extends EventHandler {

  void onAnchorChange(ViewAnchorChangeEvent event);
}
