package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * View change event fired when a new Table view is being shown,
 * such as the main list view, or the detail views.
 */
public class TableViewEvent 
{
    // No additional fields at this time.
}
