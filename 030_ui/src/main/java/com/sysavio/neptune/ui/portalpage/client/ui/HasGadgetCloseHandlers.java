/*
 * Lets listeners register for GadgetCloseEvents, which Gadget fires after removing itself from its
 * column.
 */
package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

/**
 * A widget that fires {@link GadgetCloseEvent}s.
 */
public interface HasGadgetCloseHandlers extends HasHandlers {

  HandlerRegistration addGadgetCloseHandler(GadgetCloseHandler handler);
}
