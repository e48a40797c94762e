/*
 * Builds the table as a FlexTable whose row 0 is the header and whose later rows hold records,
 * with an extra hidden row after each record when rows can expand. Every public entry point that
 * needs the header calls ensureHeader first, which rebuilds the header and drops all data rows
 * whenever the provider's column list differs from the one last built. updateRecords then adds
 * rows through addDataRow, recording the checkboxes, cell widgets and views that the accessors and
 * selection methods read. Checkbox changes go through handleHeaderCheckBoxChange or
 * handleDataCheckBoxChange, which update the other checkboxes, tell the expanding provider and
 * send one SelectionChangeEvent to the registered handlers.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images.ExpandingFeatureImages;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of a table's list view: a header row with one cell per column of the
 * {@link DataProvider}, then one row per record. With checkboxes enabled, a first column holds a
 * checkbox per row and one in the header that selects all rows. With an {@link ExpandingFeature},
 * a further column holds a button per row that shows or hides the row's expanded content in a
 * row of its own below it.
 * <p>
 * The header is built when first needed, since a data provider may build its columns late. The
 * widgets of the data cells are rebuilt on every update.
 */
class TableColumnPanel<K, R extends Record<K>> extends Composite {

    private static final int HEADER_ROW = 0;

    private final DataProvider<K, R> dataProvider;
    private final ExpandingFeature<K, R> expandingFeature;
    private final ExpandingFeatureImages expandingImages;

    private final FlexTable table;

    /** The columns the header was built for, in display order. */
    private List<Column<?, R>> visibleColumns = null;
    private boolean checkboxEnabled;
    /**
     * Table column of the first provider column: 0 with neither extra column, 1 with one, 2 with
     * both checkbox and expand button.
     */
    private int firstDataColumn;

    private final Map<Column<?, R>, HorizontalPanel> headerPanels = new HashMap<Column<?, R>, HorizontalPanel>();
    private final Map<Column<?, R>, Label> headerLabels = new HashMap<Column<?, R>, Label>();
    private CheckBox<R> headerCheckBox;

    /** The records on display, in row order. */
    private final List<R> records = new ArrayList<R>();
    private final List<CheckBox<R>> dataCheckBoxes = new ArrayList<CheckBox<R>>();
    /**
     * Cell widgets per column, in row order, as returned by listWidgetsForVisibleColumn.
     */
    private final Map<Column<?, R>, List<Widget>> columnWidgets = new HashMap<Column<?, R>, List<Widget>>();
    /**
     * Maps each cell widget back to its record for getRecordForWidget; cells whose view has no
     * widget are not entered.
     */
    private final Map<Widget, R> widgetRecords = new HashMap<Widget, R>();
    /**
     * Every view handed out for the current rows, kept so clearDataRows can release them.
     */
    private final List<View<?>> views = new ArrayList<View<?>>();

    private final List<SelectionChangeHandler<K, R>> selectionChangeHandlers = new ArrayList<SelectionChangeHandler<K, R>>();

    public TableColumnPanel(DataProvider<K, R> dataProvider, ExpandingFeature<K, R> expandingFeature) {
        this.dataProvider = dataProvider;
        this.expandingFeature = expandingFeature;
        // The images are only needed by createExpandButton, which runs only when an expanding
        // feature is set, so they are never read while null.
        this.expandingImages = (expandingFeature != null) ? (ExpandingFeatureImages) GWT.create(ExpandingFeatureImages.class) : null;

        table = new FlexTable();
        table.setStylePrimaryName(TableConstants.STYLE_TABLE_COLUMN_PANEL);
        table.setWidth("100%");
        table.setCellSpacing(0);
        initWidget(table);
    }

    // /////////////////////////////////////////////////////////////////////////
    // HEADER
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Builds the header for the provider's current columns, unless it was built for them already.
     */
    private void ensureHeader() {
        List<Column<?, R>> columns = dataProvider.getColumns();
        // A null column list is handled like an empty one, giving a header with only the checkbox
        // or expand cells, if any.
        if (columns == null) {
            columns = new ArrayList<Column<?, R>>();
        }
        // List.equals compares the columns in order, so repeated accessor calls with unchanged
        // columns return at once and keep the current rows and widgets.
        if (visibleColumns != null && visibleColumns.equals(columns)) {
            return;
        }

        // The data rows were laid out for the old columns, so they are released and removed before
        // the table is rebuilt.
        clearDataRows();
        table.removeAllRows();
        headerPanels.clear();
        headerLabels.clear();
        // A copy is kept so that a provider changing its own list in place still shows up as a
        // difference on the next call.
        visibleColumns = new ArrayList<Column<?, R>>(columns);
        // The checkbox flag is read only here, so it takes effect the next time the columns change
        // and the header is rebuilt.
        checkboxEnabled = dataProvider.isCheckboxEnabled();

        int col = 0;
        if (checkboxEnabled) {
            headerCheckBox = new CheckBox<R>();
            headerCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    // Boolean.TRUE.equals counts a null value as unchecked.
                    handleHeaderCheckBoxChange(Boolean.TRUE.equals(event.getValue()));
                }
            });
            table.setWidget(HEADER_ROW, col, headerCheckBox);
            table.getCellFormatter().setWidth(HEADER_ROW, col, TableConstants.CHECK_BOX_COL_WIDTH);
            col++;
        } else {
            headerCheckBox = null;
        }
        if (expandingFeature != null) {
            table.setWidget(HEADER_ROW, col, new LabelWidget(""));
            col++;
        }
        firstDataColumn = col;

        for (Column<?, R> column : visibleColumns) {
            Label label = new LabelWidget(column.getDisplayName());
            label.setStyleName(TableConstants.STYLE_HEADER_NONSORTABLE_COL_TEXT);
            HorizontalPanel panel = new HorizontalPanel();
            panel.add(label);
            headerLabels.put(column, label);
            headerPanels.put(column, panel);
            table.setWidget(HEADER_ROW, col, panel);
            if (column.getColumnWidth() != null) {
                table.getCellFormatter().setWidth(HEADER_ROW, col, column.getColumnWidth());
            }
            col++;
        }
        // The header row is styled only when it holds at least one cell.
        if (col > 0) {
            table.getRowFormatter().setStyleName(HEADER_ROW, TableConstants.STYLE_HEADER_ROW);
        }
    }

    public HorizontalPanel getHeaderColumnPanel(Column<?, R> column) {
        ensureHeader();
        // Gives null for a column that is not in the header.
        return headerPanels.get(column);
    }

    public Label getHeaderColumnLabel(Column<?, R> column) {
        ensureHeader();
        return headerLabels.get(column);
    }

    public CheckBox<R> getHeaderRowCheckBox() {
        ensureHeader();
        return headerCheckBox;
    }

    public List<Column<?, R>> listVisibleColumns() {
        ensureHeader();
        return new ArrayList<Column<?, R>>(visibleColumns);
    }

    // /////////////////////////////////////////////////////////////////////////
    // DATA ROWS
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Replaces the rows with one row per given record. A null list clears the rows.
     */
    public void updateRecords(List<R> newRecords) {
        // The header is ensured first so that visibleColumns, checkboxEnabled and firstDataColumn
        // match the columns the new rows are built for.
        ensureHeader();
        clearDataRows();
        if (newRecords == null) {
            return;
        }
        for (R record : newRecords) {
            addDataRow(record);
        }
        if (headerCheckBox != null) {
            // New rows start unchecked, so the select-all box is reset to match.
            headerCheckBox.setValue(false);
        }
    }

    /**
     * Removes all rows but the header.
     */
    public void clearRecords() {
        ensureHeader();
        clearDataRows();
        if (headerCheckBox != null) {
            headerCheckBox.setValue(false);
        }
    }

    private void clearDataRows() {
        for (View<?> view : views) {
            // Views are released before the lists holding them are cleared, since the list is
            // their only reference here.
            view.release();
        }
        views.clear();
        records.clear();
        dataCheckBoxes.clear();
        columnWidgets.clear();
        widgetRecords.clear();
        // Rows are removed from the bottom so that the header at row 0 keeps its index; with only
        // the header left the loop does nothing.
        while (table.getRowCount() > HEADER_ROW + 1) {
            table.removeRow(table.getRowCount() - 1);
        }
    }

    private void addDataRow(final R record) {
        // Striping uses the record's position, not the table row, so it alternates even when
        // content rows sit in between: records 0, 1, 2 at table rows 1, 3, 5 get even, odd, even.
        final int recordIndex = records.size();
        records.add(record);

        // The row is appended after the last one, which is the previous record's content row when
        // rows can expand.
        final int row = table.getRowCount();
        table.getRowFormatter().setStyleName(row, (recordIndex % 2 == 0) ? TableConstants.STYLE_DATA_EVEN_ROW
                : TableConstants.STYLE_DATA_ODD_ROW);

        int col = 0;
        if (checkboxEnabled) {
            final CheckBox<R> checkBox = new CheckBox<R>();
            checkBox.setRecord(record);
            checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    handleDataCheckBoxChange(record, Boolean.TRUE.equals(event.getValue()));
                }
            });
            dataCheckBoxes.add(checkBox);
            table.setWidget(row, col, checkBox);
            table.getCellFormatter().setStyleName(row, col, TableConstants.STYLE_DATACELL_CHECKBOX);
            col++;
        }
        if (expandingFeature != null) {
            table.setWidget(row, col, createExpandButton(record, row));
            col++;
        }

        for (Column<?, R> column : visibleColumns) {
            // A fresh view is asked for each record and column on every update, and it stays in
            // views until the next clear.
            View<?> view = column.getView(record);
            views.add(view);
            Widget widget = view.getWidget();
            // When the view has no widget the cell stays empty but still gets its styles and
            // width.
            if (widget != null) {
                table.setWidget(row, col, widget);
                widgetRecords.put(widget, record);
                List<Widget> widgets = columnWidgets.get(column);
                if (widgets == null) {
                    widgets = new ArrayList<Widget>();
                    columnWidgets.put(column, widgets);
                }
                widgets.add(widget);
            }
            table.getCellFormatter().setStyleName(row, col, TableConstants.STYLE_DATACELL);
            if (column.getCellStyle() != null) {
                table.getCellFormatter().addStyleName(row, col, column.getCellStyle());
            }
            if (view.getStyleName() != null) {
                table.getCellFormatter().addStyleName(row, col, view.getStyleName());
            }
            if (column.getColumnWidth() != null) {
                table.getCellFormatter().setWidth(row, col, column.getColumnWidth());
            }
            col++;
        }

        if (expandingFeature != null) {
            // The expanded content gets a row of its own below the record, hidden until expanded.
            int contentRow = row + 1;
            table.setWidget(contentRow, 0, new LabelWidget(""));
            // The content cell spans every column: with a checkbox, the expand button and three
            // columns, firstDataColumn is 2 and the span is 5.
            table.getFlexCellFormatter().setColSpan(contentRow, 0, firstDataColumn + visibleColumns.size());
            table.getRowFormatter().setVisible(contentRow, false);
        }
    }

    private ImageWidget createExpandButton(final R record, final int row) {
        final ImageWidget button = new ImageWidget();
        button.setResource(expandingImages.expand());
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The row index is fixed when the button is made; this holds because every update
                // rebuilds all rows and buttons.
                int contentRow = row + 1;
                // The content row's visibility is the only record of whether the row is expanded.
                boolean expand = !table.getRowFormatter().isVisible(contentRow);
                if (expand) {
                    // The provider builds the content each time the row is expanded.
                    Widget content = expandingFeature.getExpandingProvider().getWidget(record);
                    // Collapsing only hides the row, leaving the last content in place; each
                    // expand replaces it with newly built content.
                    table.setWidget(contentRow, 0, content != null ? content : new LabelWidget(""));
                }
                table.getRowFormatter().setVisible(contentRow, expand);
                button.setResource(expand ? expandingImages.collapse() : expandingImages.expand());
            }
        });
        return button;
    }

    public List<R> getRecords() {
        // A copy, so callers cannot change the panel's record list.
        return new ArrayList<R>(records);
    }

    public int getDataRowCount() {
        return records.size();
    }

    public List<Widget> listWidgetsForVisibleColumn(Column<?, R> column) {
        List<Widget> widgets = columnWidgets.get(column);
        return (widgets != null) ? new ArrayList<Widget>(widgets) : new ArrayList<Widget>();
    }

    /**
     * Returns the record of the row holding the given cell widget, or null.
     */
    public R getRecordForWidget(Widget widget) {
        return widgetRecords.get(widget);
    }

    public List<CheckBox<R>> getDataRowsCheckBoxes() {
        return new ArrayList<CheckBox<R>>(dataCheckBoxes);
    }

    // /////////////////////////////////////////////////////////////////////////
    // SELECTION
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The records whose checkbox is checked, in row order. Empty without checkboxes.
     */
    public List<R> listSelectedRecords() {
        List<R> selected = new ArrayList<R>();
        for (CheckBox<R> checkBox : dataCheckBoxes) {
            // A checkbox with a null value counts as unselected.
            if (Boolean.TRUE.equals(checkBox.getValue())) {
                selected.add(checkBox.getRecord());
            }
        }
        return selected;
    }

    public void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        // Null and already registered handlers are ignored, so each handler is called once per
        // change.
        if (handler != null && !selectionChangeHandlers.contains(handler)) {
            selectionChangeHandlers.add(handler);
        }
    }

    public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        selectionChangeHandlers.remove(handler);
    }

    private void handleHeaderCheckBoxChange(boolean selected) {
        for (CheckBox<R> checkBox : dataCheckBoxes) {
            // Only rows whose state differs are changed and reported, so the expanding provider
            // hears once per changed row and the handlers get a single event after the loop.
            if (!Boolean.valueOf(selected).equals(checkBox.getValue())) {
                checkBox.setValue(selected);
                notifyExpandingProvider(checkBox.getRecord(), selected);
            }
        }
        fireSelectionChange();
    }

    private void handleDataCheckBoxChange(R record, boolean selected) {
        notifyExpandingProvider(record, selected);
        if (headerCheckBox != null) {
            // The header is checked exactly when every row is.
            headerCheckBox.setValue(listSelectedRecords().size() == dataCheckBoxes.size() && !dataCheckBoxes.isEmpty());
        }
        fireSelectionChange();
    }

    private void notifyExpandingProvider(R record, boolean selected) {
        if (expandingFeature != null) {
            // Lets the expanding content follow the selection of its parent row, from both
            // single-row and select-all changes.
            expandingFeature.getExpandingProvider().parentSelectionChanged(record, selected);
        }
    }

    private void fireSelectionChange() {
        // The event carries the selection as it stands after the change, read once for all
        // handlers.
        SelectionChangeEvent<K, R> event = new SelectionChangeEvent<K, R>(this, listSelectedRecords());
        // Handlers are called on a copy, so a handler that adds or removes handlers does not
        // disturb this loop.
        for (SelectionChangeHandler<K, R> handler : new ArrayList<SelectionChangeHandler<K, R>>(selectionChangeHandlers)) {
            handler.onSelectionChange(event);
        }
    }
}
