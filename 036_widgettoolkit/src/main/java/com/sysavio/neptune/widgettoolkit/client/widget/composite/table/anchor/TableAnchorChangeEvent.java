/*
 * Event object holding one TableAnchor, fixed at construction, for
 * TableAnchorChangeHandler.onAnchorChange.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor;

public class TableAnchorChangeEvent {

    private final TableAnchor anchor;

    public TableAnchorChangeEvent(TableAnchor anchor) {
        this.anchor = anchor;
    }
    
    public TableAnchor getAnchor() {
        return anchor;
    }
    
}
