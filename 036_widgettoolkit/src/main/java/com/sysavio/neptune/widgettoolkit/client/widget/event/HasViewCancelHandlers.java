package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;

/**
 * view cancel event handler related method of a view
 * 
 */
public interface HasViewCancelHandlers {

  /**
   * The returned registration removes the handler again.
   */
  HandlerRegistration addViewCancelHandler(ViewCancelHandler handler);

}
