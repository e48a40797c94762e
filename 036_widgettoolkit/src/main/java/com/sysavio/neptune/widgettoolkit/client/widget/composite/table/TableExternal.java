package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Extract what's consumable from the external context
 *
 */
public interface TableExternal<K, R extends Record<K>> {

    /**
     * Init the Table. Needs to be called from the outside.
     */
    public void init(final AsyncCallback<Void> callback);

    /**
     * Show the list view of the table.
     */
    public void revertToInitialState();

    /**
     * Redraw the table data.
     */
    public void refresh();

}
