/*
 * Base for DetailFeature implementations that stores the KeySerializer passed at construction and
 * returns it from getKeySerializer. The view, save, delete, create and button methods stay
 * abstract for subclasses.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;

public abstract class AbstractDetailFeature<K, R extends Record<K>> implements DetailFeature<K, R> {

    private final KeySerializer<K> keySerializer;
    
    public AbstractDetailFeature(KeySerializer<K> keySerializer) {
        this.keySerializer = keySerializer;
    }
    
    /**
     * Nothing to clear: the only state is the final serializer.
     */
    @Override
    public void reset() {
    }

    @Override
    public KeySerializer<K> getKeySerializer() {
        return keySerializer;
    }
    
}
