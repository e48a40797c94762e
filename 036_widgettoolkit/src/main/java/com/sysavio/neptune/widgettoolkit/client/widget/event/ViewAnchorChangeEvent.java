/*
 * GWT event that delivers a new anchor string to ViewAnchorChangeHandlers. getType creates the
 * single Type lazily on its first call and returns that instance afterwards. dispatch forwards the
 * event to onAnchorChange, where getAnchor gives the new value.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * View anchor changed event fired by {@link HasViewAnchorChangeHandlers}.
 */
public class ViewAnchorChangeEvent extends GwtEvent<ViewAnchorChangeHandler> {

  /**
   * A {@link Type} of {@link ViewAnchorChangeEvent}
   */
  private static GwtEvent.Type<ViewAnchorChangeHandler> TYPE;

  private String anchor;

  /**
   * Create a ViewAnchorChangeEvent
   */
  public ViewAnchorChangeEvent(String anchor) {
    this.anchor = anchor;
  }

  public static GwtEvent.Type<ViewAnchorChangeHandler> getType() {
    if (TYPE == null) {
      TYPE = new Type<ViewAnchorChangeHandler>();
    }
    return TYPE;
  }

  @Override
  public GwtEvent.Type<ViewAnchorChangeHandler> getAssociatedType() {
    // Reads the static field without creating it, so getType must run, as when handlers are
    // registered, before the event is fired.
    return TYPE;
  }

  @Override
  protected void dispatch(ViewAnchorChangeHandler handler) {
    handler.onAnchorChange(this);
  }

  public String getAnchor() {
    return anchor;
  }

}
