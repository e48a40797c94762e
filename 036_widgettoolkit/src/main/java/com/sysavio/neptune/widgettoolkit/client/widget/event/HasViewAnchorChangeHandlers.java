package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;

/**
 * anchor changed event handler related method of a anchor container
 */
public interface HasViewAnchorChangeHandlers {

  /**
   * The returned registration removes the handler again.
   */
  HandlerRegistration addViewAnchorChangeHandler(ViewAnchorChangeHandler handler);
  
}
