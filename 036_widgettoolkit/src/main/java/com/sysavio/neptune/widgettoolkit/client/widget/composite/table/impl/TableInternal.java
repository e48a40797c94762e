package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableExternal;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

/**
 * Some internal methods are better kept for the rendering object instead of being part of the public interface.
 * 
 */
public interface TableInternal<K, R extends Record<K>> extends TableExternal<K, R> {

    /**
     * Listeners are told through recordsUpdated and are registered with addListener.
     */
    public static interface Listener<K, R extends Record<K>> {
        void recordsUpdated();
    }

    /**
     * Register the outermost node for this Table.
     * 
     * @param rootWidget
     */
    public void setRootWidget(Widget rootWidget);

    /**
     * Show the listing view of the table.
     */
    public void setListView();

    /**
     * @param record the Record being updated.
     */
    public void updateView(R record);

    /**
     * List all visible columns
     */
    public List<Column<?, R>> listVisibleColumns();

    /**
     * Retrieves a list of the widgets rendered for a particular column.
     * 
     * @param column Column for which we'll return associated widgets.
     */
    public List<Widget> listWidgetsForVisibleColumn(Column<?, R> column);

    /**
     * Retrieves the record for a widget within the table.
     * 
     * @param w
     * @return The record for a widget
     */
    public R getRecordForWidget(Widget w);

    /**
     * This interface declares no way to remove a listener once added.
     */
    public void addListener(Listener<K, R> listener);

    /**
     * @param column
     * @return HorizontalPanel which encapsulates the column header components.
     * 
     */
    public HorizontalPanel getHeaderColPanelForColumn(Column<?, R> column);

    /**
     * @param column
     * @return Column header label.
     */
    public Label getHeaderLabelForColumn(Column<?, R> column);

    public SimpleContainer getPaginationPanel();

    /**
     * Registers a widget on the table's action container.
     */
    public void registerWidgetOnActionContainer(Widget widget);

    public void addColumn(Column<?, R> column);

    /**
     * Opens the detail view for a new record. Bookmark handling calls this when the anchor starts
     * with "Create", and only after addDetailFeature has been set up.
     */
    public void showCreatePage();

    /**
     * Detailed-view.  Show the detail view of a row.  Use the data provided
     */
    public void showRecord(R record);

    public List<R> getSelectedRecords();

    /**
     * @return true if the table is displayed.
     */
    public boolean isDisplayed();

    /**
     * Show the first page and refresh
     */
    public void refreshFirstPage();
}
