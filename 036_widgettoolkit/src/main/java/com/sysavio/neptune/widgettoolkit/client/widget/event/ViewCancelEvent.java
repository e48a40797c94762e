package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An event that indicates a view has been canceled.
 */
public class ViewCancelEvent extends GwtEvent<ViewCancelHandler> {
  /**
   * A {@link Type} of {@link ViewCancelEvent}
   */
  private static GwtEvent.Type<ViewCancelHandler> TYPE;

  /**
   * Created on first call and reused, so handlers registered with it match getAssociatedType.
   */
  public static GwtEvent.Type<ViewCancelHandler> getType() {
    if (TYPE == null) {
      TYPE = new Type<ViewCancelHandler>();
    }
    return TYPE;
  }

  @Override
  public GwtEvent.Type<ViewCancelHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(ViewCancelHandler handler) {
    handler.onCancel(this);
  }
  
}
