/*
 * Handler interface for RecordClickEvent, generic on the record type, so that getRecord on the
 * event returns the typed record.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public interface RecordClickHandler<R extends Record<?>> extends EventHandler {
	void onRecordClick(RecordClickEvent<R> event);
}
