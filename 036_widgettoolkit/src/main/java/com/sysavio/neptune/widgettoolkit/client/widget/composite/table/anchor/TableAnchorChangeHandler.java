/*
 * Callback interface that code reporting an anchor change invokes with a TableAnchorChangeEvent.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor;

public interface TableAnchorChangeHandler {

    public void onAnchorChange(TableAnchorChangeEvent event);
    
}
