package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on a widget when it has been taken out of the document, for example a portlet removed from the portal.
 */
public class DocumentDetachEvent extends GwtEvent<DocumentDetachHandler> {

  /**
   * A {@link Type} of {@link DocumentDetachEvent}
   */
  private static GwtEvent.Type<DocumentDetachHandler> TYPE;

  /**
   * Create a DocumentDetachEvent
   */
  public DocumentDetachEvent() {
  }

  /**
   * Created on first call and reused, so handlers registered with it match getAssociatedType.
   */
  public static GwtEvent.Type<DocumentDetachHandler> getType() {
    if (TYPE == null) {
      TYPE = new Type<DocumentDetachHandler>();
    }
    return TYPE;
  }

  @Override
  public GwtEvent.Type<DocumentDetachHandler> getAssociatedType() {
    return getType();
  }

  @Override
  protected void dispatch(DocumentDetachHandler handler) {
    handler.onDetach(this);
  }

}
