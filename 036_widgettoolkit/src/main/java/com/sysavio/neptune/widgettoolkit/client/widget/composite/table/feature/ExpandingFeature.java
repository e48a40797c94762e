package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ExpandingProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Expanding feature allows the user to expand each row (or only some of them)
 *
 * @param <K> primary key type for parent record
 * @param <R> parent record type
 */
public interface ExpandingFeature<K, R extends Record<K>> extends Feature {
    
    /**
     * Gets the expanding provider.
     * 
     * @return expanding provider
     */
    public ExpandingProvider<K, R, ?, ? extends Record<?>> getExpandingProvider();

}
