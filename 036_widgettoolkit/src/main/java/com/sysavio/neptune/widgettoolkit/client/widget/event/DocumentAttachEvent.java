package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on a widget when it has been shown in the document, for example a portlet put on the portal.
 */
public class DocumentAttachEvent extends GwtEvent<DocumentAttachHandler> {

  /**
   * A {@link Type} of {@link DocumentAttachEvent}
   */
  private static GwtEvent.Type<DocumentAttachHandler> TYPE;

  /**
   * Create a DocumentAttachEvent
   */
  public DocumentAttachEvent() {
  }

  /**
   * Created on first call and reused, so handlers registered with it match getAssociatedType.
   */
  public static GwtEvent.Type<DocumentAttachHandler> getType() {
    if (TYPE == null) {
      TYPE = new Type<DocumentAttachHandler>();
    }
    return TYPE;
  }

  @Override
  public GwtEvent.Type<DocumentAttachHandler> getAssociatedType() {
    return getType();
  }

  @Override
  protected void dispatch(DocumentAttachHandler handler) {
    handler.onAttach(this);
  }

}
