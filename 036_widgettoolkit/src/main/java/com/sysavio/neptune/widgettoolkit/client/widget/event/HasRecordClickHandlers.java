/*
 * Source of record click events, typed by record class so that handlers receive the concrete
 * Record subtype.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public interface HasRecordClickHandlers<R extends Record<?>> {

	HandlerRegistration addRecordClickHandler(RecordClickHandler<R> handler);
}
