/*
 * Source that registers DocumentAttachHandler listeners; the returned HandlerRegistration removes
 * the handler again.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasDocumentAttachHandlers extends HasHandlers {

  HandlerRegistration addDocumentAttachHandler(DocumentAttachHandler handler);
}
