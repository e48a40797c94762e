/*
 * Source that registers DocumentDetachHandler listeners; the returned HandlerRegistration removes
 * the handler again.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasDocumentDetachHandlers extends HasHandlers {

  HandlerRegistration addDocumentDetachHandler(DocumentDetachHandler handler);
}
