package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * <p>Adapter class that extends GWT CheckBox to maintain a reference to
 * a record.</p>
 * 
 * @param <R> the type of record that this check box should maintain a
 *            reference to
 */
public class CheckBox<R extends Record<?>> extends com.google.gwt.user.client.ui.CheckBox {

    /**
     * Null until setRecord is called. getRecord returns whatever was set last, including null.
     */
    private R record;

    /**
     * Returns the record.
     * 
     * @return the record
     */
    public R getRecord() {
        return this.record;
    }

    /**
     * Sets the record.
     * 
     * @param newRecord the record to set
     */
    public void setRecord(final R newRecord) {
        this.record = newRecord;
    }

}
