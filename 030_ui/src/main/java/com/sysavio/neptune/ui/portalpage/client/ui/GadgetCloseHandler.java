package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler of {@link GadgetCloseEvent}s.
 */
public interface GadgetCloseHandler extends EventHandler {

  /**
   * Called when the user closed a gadget.
   */
  void onGadgetClosed(GadgetCloseEvent event);
}
