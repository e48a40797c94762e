package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * Detail view
 *
 * @param <K> primary key type
 * @param <R> record type
 */
public interface DetailView<K, R extends Record<K>> extends View<R> {
    
    /**
     * Reverts the view to initial state by overwriting user changes with record data. 
     */
    public void revert();
    
    /**
     * Commits all user made changes to the record
     */
    public void commit();
    
    /**
     * Gets the record held by this view
     * 
     * @return record
     */
    public R getRecord();

    /**
     * Called when saving the record has failed.
     * 
     * The implementing view should now show the user that the saving attempt has failed, for example by enabling "save", "revert" and "cancel" buttons back.
     * 
     * @param throwable exception
     */
    public void saveFailed(Throwable throwable);
    
}
