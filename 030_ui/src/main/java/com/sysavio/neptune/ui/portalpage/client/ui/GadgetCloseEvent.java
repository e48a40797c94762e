/*
 * Event signalling that a gadget was closed; fire builds one carrying the source and sends it
 * through the source's fireEvent, and dispatch passes it to each handler's onGadgetClosed.
 */
package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.event.shared.GwtEvent;

public class GadgetCloseEvent extends GwtEvent<GadgetCloseHandler> {
  /**
   * Shared key under which handlers register, returned by getAssociatedType so events reach those
   * handlers.
   */
  public static GwtEvent.Type<GadgetCloseHandler> TYPE = new Type<GadgetCloseHandler>();

  private HasGadgetCloseHandlers source;

  public GadgetCloseEvent(HasGadgetCloseHandlers source) {
    this.source = source;
  }

  public static void fire(HasGadgetCloseHandlers source) {
    if (TYPE != null) {
      source.fireEvent(new GadgetCloseEvent(source));
    }
  }

  @Override
  public Type<GadgetCloseHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(GadgetCloseHandler handler) {
    handler.onGadgetClosed(this);
  }

  @Override
  public HasGadgetCloseHandlers getSource() {
    return source;
  }
}
