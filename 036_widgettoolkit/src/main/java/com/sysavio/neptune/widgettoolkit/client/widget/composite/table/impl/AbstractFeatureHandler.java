package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.Feature;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>{@link FeatureHandler} that holds basic behavior and defaults that should
 * suffice for most implementations.</p>
 * 
 * @param <K> the type of primary key in the data model
 * @param <R> the type of record in the data model
 * @param <F> the type of feature for which this is a handler
 */
public abstract class AbstractFeatureHandler<K, R extends Record<K>, F extends Feature> implements FeatureHandler<F> {

    /**
     * Both are fixed at construction and never checked for null; a null table only fails once
     * getTable or fireFeatureEvent is called.
     */
    private final InternalTable<K, R> internalTable;
    private final F feature;

    /**
     * @param internalTable reference to the internal table on which the feature
     *        is to manipulate
     * @param feature reference to the feature for which this class is handling
     */
    public AbstractFeatureHandler(final InternalTable<K, R> internalTable, final F feature) {
        this.internalTable = internalTable;
        this.feature = feature;
    }

    /** {@inheritDoc} */
    @Override
    public void initialize() {

    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        // The feature is reset before resetView runs, so an overriding resetView already sees the
        // cleared feature state.
        this.feature.reset();
        this.resetView();
    }

    /**
     * Resets any view attached to the handled internal table. Invoked by the {@link #reset()}
     * method in this class - this is a convenience for subclasses so that they can replicate
     * this behavior without having to redefine the full {@link #reset()} method.
     */
    protected void resetView() {

    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {}

    /** {@inheritDoc} */
    @Override
    public Map<String, String> getAnchorTokens() {
        // Returns a new, mutable map on every call, so a caller can add to it without touching any
        // shared state. By default a handler contributes no tokens.
        return new HashMap<String, String>();
    }

    /** {@inheritDoc} */
    @Override
    public void setAnchor(final TableAnchor anchor) {

    }

    /**
     * Returns the {@link InternalTable} to which this feature handler
     * applies.
     * 
     * @return the {@link InternalTable} to which this feature handler
     *         applies
     */
    protected InternalTable<K, R> getInternalTable() {
        return this.internalTable;
    }

    /**
     * Returns the {@link Table} to which this feature handler applies.
     * 
     * @return the {@link Table} to which this feature handler applies
     */
    protected Table<K, R> getTable() {
        return this.internalTable.getTable();
    }

    /**
     * Returns the {@link Feature} that this feature handler handles.
     * 
     * @return the {@link Feature} that this feature handler handles
     */
    @Override
    public F getFeature() {
        return this.feature;
    }

    /**
     * Fires the given feature event.
     * 
     * @param event the feature event to fire
     */
    protected void fireFeatureEvent(final FeatureEvent event) {

        // Events go to the owning internal table. Each event carries whether an anchor change
        // should follow it.
        this.getInternalTable().handleFeatureEvent(event);

    }

    /**
     * Returns true if the given string is null or only contains whitespace, false
     * otherwise.
     * 
     * @param string the string to check
     * 
     * @return true if the given string is null or only contains whitespace, false
     *         otherwise.
     */
    protected boolean isBlank(final String string) {

        // trim strips all characters up to and including the space, so tabs and line breaks also
        // count as blank. A null string returns true rather than throwing.
        return (string == null) || (string.trim().length() == 0);

    }

}
