package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the sort column and order in memory. It starts with, and is reset to, the defaults given
 * at construction. Which columns can be sorted is set by adding them to
 * {@link #getSortableColumns()}.
 */
public class SortFeatureImpl<K, R extends Record<K>> implements SortFeature<K, R> {

	private final Column<?, R> defaultSortColumn;
	private final SortOrder defaultSortOrder;
	private final Set<Column<?, R>> sortableColumns = new LinkedHashSet<Column<?, R>>();

	private Column<?, R> sortColumn;
	private SortOrder sortOrder;

	public SortFeatureImpl(Column<?, R> defaultSortColumn, SortOrder defaultSortOrder) {
		this.defaultSortColumn = defaultSortColumn;
		this.defaultSortOrder = defaultSortOrder;
		this.sortColumn = defaultSortColumn;
		this.sortOrder = defaultSortOrder;
	}

	@Override
	public boolean isColumnSortable(Column<?, R> column) {
		return sortableColumns.contains(column);
	}

	/**
	 * The set itself is returned, so columns are made sortable by adding them to it.
	 */
	@Override
	public Set<Column<?, R>> getSortableColumns() {
		return sortableColumns;
	}

	@Override
	public SortOrder getDefaultSortOrder() {
		return defaultSortOrder;
	}

	@Override
	public Column<?, R> getDefaultSortColumn() {
		return defaultSortColumn;
	}

	@Override
	public SortOrder getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public Column<?, R> getSortColumn() {
		return sortColumn;
	}

	@Override
	public void setSortColumn(Column<?, R> sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * The name of the current sort column, or null when no column is sorted.
	 */
	public String getSortColumnName() {
		Column<?, R> column = getSortColumn();
		return column != null ? column.getName() : null;
	}

	/**
	 * True when the current order is ascending.
	 */
	public boolean isAscending() {
		return getSortOrder() == SortOrder.ASCENDING;
	}

	/**
	 * Goes back to the defaults through the setters, so subclasses see the change.
	 */
	@Override
	public void reset() {
		setSortColumn(defaultSortColumn);
		setSortOrder(defaultSortOrder);
	}
}
