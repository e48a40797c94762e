package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Event handler for {@link ViewCancelEvent}.
 */
public interface ViewCancelHandler extends EventHandler {

  /**
   * Called when a view is canceled; the event carries no data.
   */
  void onCancel(ViewCancelEvent event);
}
