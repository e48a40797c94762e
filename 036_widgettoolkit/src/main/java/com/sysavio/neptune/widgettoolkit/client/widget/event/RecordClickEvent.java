/*
 * GWT event that carries the clicked record to RecordClickHandlers. getType creates one shared
 * Type lazily, and that instance serves every record type. getAssociatedType casts it to the
 * generic handler type, and dispatch passes the event to onRecordClick.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class RecordClickEvent<R extends Record<?>> extends GwtEvent<RecordClickHandler<R>> {

	private static GwtEvent.Type<RecordClickHandler<?>> TYPE;

	private R record;

	public RecordClickEvent(R record) {
		this.record = record;
	}

	public static GwtEvent.Type<RecordClickHandler<?>> getType() {
		if (TYPE == null) {
			TYPE = new GwtEvent.Type<RecordClickHandler<?>>();
		}
		return TYPE;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public GwtEvent.Type<RecordClickHandler<R>> getAssociatedType() {
		// Returns the static field without creating it, so getType must have been called, as when
		// handlers are registered, before this event is fired.
		return (GwtEvent.Type) TYPE;
	}

	@Override
	protected void dispatch(RecordClickHandler<R> handler) {
		handler.onRecordClick(this);
	}
	
	public R getRecord() {
		return record;
	}
}
