/*
 * Wraps a Table and passes every call straight to it. This gives code in the table package a
 * handle to the table's views, column widgets, record lookup, pagination panel, record count and
 * event dispatch. It keeps no state beyond the wrapped Table, so each result and side effect is
 * whatever the matching Table method produces.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

public class InternalTable<K, R extends Record<K>> {

	/**
	 * Final and set once at construction; every method below forwards to this instance.
	 */
	private final Table<K, R> table;

	public InternalTable(Table<K, R> table) {
		this.table = table;
	}
	
	/**
	 * Exposes the wrapped Table itself, for callers that need a method not forwarded here.
	 */
	public Table<K, R> getTable() {
		return table;
	}

	public void showView(Widget view, String title) {
		table.showView(view, title);
	}
	
	public boolean isShowingView(Widget view) {
		return table.isShowingView(view);
	}
	
	public void showListView() {
		table.showListView();
	}
	
	public boolean isShowingListView() {
		return table.isShowingListView();
	}
	
	public void showCreateView() {
		table.showCreateView();
	}
	
	public void showDetailView(R record) {
		table.showDetailView(record);
	}

	public List<Column<?, R>> getColumns() {
		return table.getColumns();
	}

	public List<Widget> getWidgetsForColumn(Column<?, R> column) {
		return table.getWidgetsForColumn(column);
	}

	public R getRecordForWidget(Widget widget) {
		return table.getRecordForWidget(widget);
	}

	/**
	 * The record comes back through the callback, not as a return value, so callers must continue
	 * their work inside it.
	 */
	public void getRecordForKey(K key, final AsyncCallback<R> asyncCallback) {
		table.getRecordForKey(key, asyncCallback);
	}

	public HorizontalPanel getHeaderWidgetForColumn(Column<?, R> column) {
		return table.getHeaderWidgetForColumn(column);
	}

	public Label getHeaderWidgetLabelForColumn(Column<?, R> column) {
		return table.getHeaderWidgetLabelForColumn(column);
	}

	public SimpleContainer getPaginationPanel() {
		return table.getPaginationPanel();
	}

	/**
	 * Takes an Integer, so a null count is passed on to the table unchanged.
	 */
	public void setTotalRecordCount(Integer recordCount) {
		table.setTotalRecordCount(recordCount);		
	}

	public void handleFeatureEvent(FeatureEvent featureEvent) {
		table.handleFeatureEvent(featureEvent);		
	}

	public void fireDetailViewEvent(TableDetailViewEvent<K, R> detailViewEvent) {
		table.fireDetailViewEvent(detailViewEvent);
	}

}
