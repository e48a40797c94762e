package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * TableViewEvent instance passed to detail view change handlers whenever
 * the table needs to change to the display of a detail view for the table.
 *
 * @param <K> the key type for each Record of the table.
 * @param <R> the Record type that each column showing this table operates on.
 */
public class TableDetailViewEvent<K, R extends Record<K>> extends TableViewEvent
{
    /**
     * The record in play for the detail view, if any.
     */
    private R record;
    
    /**
     * flag telling whether we have a detail view or create view on
     * display at this time.
     */
    private boolean create;
    
    /**
     * Constructor accepting whether we are showing a create view, and the
     * record (if any) for the detail view.
     * 
     * @param create whether we have a create view on display.
     * @param record the record for a detail view, if available.
     */
    public TableDetailViewEvent(boolean create, R record)
    {
        // No consistency check is made. A create view may carry a record or not, and a detail view
        // may carry null.
        this.create = create;
        this.record = record;
    }

    /**
     * Get the record for the detail view, if any.
     * 
     * @return the record being shown in the detail view.
     */
    public R getRecord()
    {
        // Returned exactly as given to the constructor, so it may be null.
        return this.record;
    }

    /**
     * Signal whether we are in create or detail view mode.
     * 
     * @return we are showing a create view.
     */
    public boolean isCreateView()
    {
        // True means a create view, false means a detail view.
        return this.create;
    }
}
