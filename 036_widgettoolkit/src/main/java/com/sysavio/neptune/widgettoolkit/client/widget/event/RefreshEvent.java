package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Refresh event fired by {@link HasRefreshHandlers}.
 */
public class RefreshEvent extends GwtEvent<RefreshHandler> {

  /**
   * A {@link Type} of {@link RefreshEvent}
   */
  private static GwtEvent.Type<RefreshHandler> TYPE;

  /**
   * Create a RefreshEvent
   */
  public RefreshEvent() {
  }

  /**
   * Created on first call and reused, so handlers registered with it match getAssociatedType.
   */
  public static GwtEvent.Type<RefreshHandler> getType() {
    if (TYPE == null) {
      TYPE = new Type<RefreshHandler>();
    }
    return TYPE;
  }

  @Override
  public GwtEvent.Type<RefreshHandler> getAssociatedType() {
    return getType();
  }

  @Override
  protected void dispatch(RefreshHandler handler) {
    handler.onRefresh(this);
  }

}
