package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * The interface to be executed when the Table opens a new view.
 * The view may be one of the table's main views, like the main
 * list, or a details view.
 */
public interface TableViewChangeHandler<K, R extends Record<K>>
{
    /**
     * Called when the table has just displayed the list view
     * using the TableListViewPanel.
     * 
     * @param event the event giving context for the view change.
     */
    public void onShowListView(TableViewEvent event);
    
    /**
     * Called when the table has just displayed the main
     * details view, either in create or edit modes.
     * 
     * @param event the event giving context for the view change.
     */
    public void onShowDetailView(TableDetailViewEvent<K, R> event);
}
