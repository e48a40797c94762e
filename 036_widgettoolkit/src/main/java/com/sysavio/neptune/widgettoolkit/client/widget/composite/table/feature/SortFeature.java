package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;

import java.util.Set;

/**
 * Sort feature
 *
 * @param <K> primary key type
 * @param <R> record type
 */
public interface SortFeature<K, R extends Record<K>> extends Feature {

    /**
     * Gets a flag indicating whether the column is sortable
     * @param stringColumn
     * @return true if the column is sortable
     */
    public boolean isColumnSortable(Column<?, R> stringColumn);

    /**
     * Gets the set of sortable columns
     * @return the sortable columns
     */
    public Set<Column<?, R>> getSortableColumns();
    
    /**
     * Gets the default sort order that this table's SortFeature uses when {@link #reset()} has been called
     * @return default sort order
     */
    public SortOrder getDefaultSortOrder();

    /**
     * Gets the default sort column that this table's SortFeature uses when {@link #reset()} has been called
     * @return default sort column
     */
    public Column<?, R> getDefaultSortColumn();

    /**
     * Gets current sort order
     * @return current sort order
     */
    public SortOrder getSortOrder();

    /**
     * Sets sort order
     * @param sortOrder
     */
    public void setSortOrder(SortOrder sortOrder);

    /**
     * Gets current sort column
     * @return current sort column
     */
    public Column<?, R> getSortColumn();
    
    /**
     * Sets sort column
     * @param sortColumn
     */
	public void setSortColumn(Column<?, R> sortColumn);
}
