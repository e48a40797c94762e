package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Receives the save, revert and cancel actions of a DetailView. Each call passes the view itself,
 * so one callback can serve several views.
 */
public interface DetailViewCallback<K, R extends Record<K>> {

    /**
     * Saves the record that the given view is holding.
     * 
     * @param view that the save button has been pressed on
     */
    public void save(DetailView<K, R> view);
    
    /**
     * Reverts the record that the given view is holding.
     *
     * @param view
     */
    public void revert(DetailView<K, R> view);

    /**
     * Cancels and closes the view.
     * 
     * @param view
     */
    public void cancel(DetailView<K, R> view);
    
}
