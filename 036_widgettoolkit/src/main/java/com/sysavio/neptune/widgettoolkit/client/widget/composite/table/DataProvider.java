/*
 * Supplies a table's columns and records. initialize, getRecords and getRecord report back through
 * GWT AsyncCallback rather than return values, and two flags switch record counting and
 * checkboxes.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface DataProvider<K, R extends Record<K>> {

	void initialize(AsyncCallback<Void> callback);
	List<Column<?, R>> getColumns();
	void getRecords(AsyncCallback<List<R>> callback);
	void getRecord(K key, AsyncCallback<R> callback);
	boolean isRecordCountEnabled();
	boolean isCheckboxEnabled();
	
}
