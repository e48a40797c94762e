package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowDragController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * customized table of StaticTable is divided into sections:
 * <table border="1">
 * <tr>
 * <td><b> HEADER ROW </b></td>
 * </tr>
 * <tr>
 * <td><b>DATA SECTION</b></td>
 * </tr>
 * </table>
 * 
 * HEADER ROW contains the column titles
 * 
 * DATA SECTION can be divided into regions <table border="1">
 * <tr>
 * <td><b> OPTIONAL DRAG HANDLE REGION </b></td>
 * </tr>
 * <tr>
 * <td><b>OPTIONAL CHECKBOX REGION</b></td>
 * </tr>
 * <tr>
 * <td><b>COLUMN DATA REGION</b></td>
 * </tr>
 * </table>
 * 
 * OPTIONAL DRAG HANDLE REGION is the region where the drag handle icon will be
 * positioned depending on the isOrderable flag.
 * 
 * OPTIONAL CHECKBOX REGION is the column region with the checkbox option
 * depending on the showCheckBox field
 * 
 * COLUMN DATA REGION is the column data display region which is visible all
 * other time
 * 
 * 
 */
public class OrderableTable extends Composite {
    private static final String DRAG_HANDLE_IMAGE_URL = "neptune_widget_toolkit/images/drag_drop_cue.gif";
    private static final String STYLE_NAME = "nwt-OrderableTable";
    private static final String STYLE_HEADER_ROW = "nwt-OrderableTable-headerRow";
    /**
     * Data row n always lives at table row n + 1, because row 0 holds the headers.
     */
    private static int HEADER_ROW = 0;

    /**
     * Each is set only when its column is added; if the column is absent it stays 0.
     */
    private int DRAG_COLUMN;
    private int CHKBOX_COLUMN;
    private boolean hasChkBox;
    private boolean hasDragCol;
    private boolean isDirty;
    /**
     * The next free header column, counting the drag and checkbox columns, so data columns start
     * after them.
     */
    private int curColIndex;
    private FlexTableContainer table;
    private List<String> columns = new ArrayList<String>();
    private List<String> displayNames = new ArrayList<String>();
    private String idColName;
    /**
     * Compared with the target table row index in onBeforeRowMove; drops at or above it are
     * cancelled.
     */
    private int startIndexOfDraggableRow;

    private TableRowDragController rowDragger;
    private TableRowMoveController rowMoveController;

    /**
     * 
     * @param idColName - column name containing the id
     * @param isOrderable - true if the rows in the table can be reorded using a drag and drop.
     * @param showCheckBox - true if a checkbox is shown
     * @param startIndexOfDraggableRow - if dragging is allowed, this is the row that cannot be moved above
     */
    public OrderableTable(String idColName, boolean isOrderable, boolean showCheckBox, int startIndexOfDraggableRow) {
        this.hasDragCol = isOrderable;
        this.isDirty = false;
        this.idColName = idColName;
        this.hasChkBox = false;
        this.curColIndex = 0;
        this.table = new FlexTableContainer();
        this.table.addStyleName(STYLE_NAME);
        this.hasChkBox = showCheckBox;
        this.startIndexOfDraggableRow = startIndexOfDraggableRow;

        // same header row style as StaticTable, plus the table's own header row style
        table.getRowFormatter().setStyleName(0, "table-header-row");
        table.getRowFormatter().addStyleName(0, STYLE_HEADER_ROW);

        // The drag column is added before the checkbox column, so it takes index 0 and the
        // checkbox takes the next index. createDragDropHandler must run first because addItem uses
        // rowDragger for every new row.
        if (hasDragCol) {
            createDragDropHandler();
            addDragColumn();
        }
        if (hasChkBox) {
            addCheckboxColumn();
        }
        initWidget(table);
    }

    /**
     * 
     * @param idColName - the column name containing the id
     */
    public OrderableTable(String idColName) {
        // The defaults are orderable with a checkbox and start index 0, so only a drop onto the
        // header row is cancelled.
        this(idColName, true, true, 0);
    }

    /**
     * add column given the location index starting from index 0
     * 
     * @param displayName displayed of the column in the header row
     * @param name name of the column
     */
    public void addColumn(String displayName, String name) {
        // The header index counts the optional columns. With both drag and checkbox on, the first
        // data column gets index 2, matching index + getColOffset() in addItem.
        int index = curColIndex++;
        final String txt_style = "table-header-nonSortable-text";
        LabelWidget label = new LabelWidget(displayName);
        label.addStyleName(txt_style);
        this.table.setWidget(HEADER_ROW, index, label);
        this.columns.add(name);
        this.displayNames.add(displayName);
    }

    /**
     * add data the current row and column with the given value and style
     * @param row index of current row
     * @param col name of current column
     * @param value the widget to show in this cell
     * @param cellStyle to apply to the cell where the value is added
     */
    public void addItem(int row, String col, Widget value, String cellStyle) {
        // Defaults to a draggable, unchecked and selectable row.
        this.addItem(row, col, value, cellStyle, true, false);
    }

    public void addItem(int row, String col, Widget value, String cellStyle, boolean dragAllowed, boolean isChecked) {
        this.addItem(row, col, value, cellStyle, dragAllowed, isChecked, true);
    }

    /**
     * adds data to the specified cell
     * 
     * @param row row number where the cell is located
     * @param col name of the column where the cell is located
     * @param value widget to put in the table
     * @param cellStyle to apply to the cell when it is added
     * @param dragAllowed - true is the drag handle gif should be displayed and the row can be reordered by dragging
     * @param isChecked - true if the corresponding checkbox is checked
     * @param isSelectable - true if the corresponding checkbox is selectable
     */
    public void addItem(int row, String col, Widget value, String cellStyle, boolean dragAllowed, boolean isChecked,
            boolean isSelectable) {
        int index = this.columns.indexOf(col);
        // Example: row 0 maps to table row 1, which gets the odd-row style since 1 % 2 == 1.
        int dataRow = row + OrderableTable.HEADER_ROW + 1;
        String styleName = dataRow % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";

        // An unknown column throws before any cell is touched.
        if (index == -1) {
            throw new RuntimeException("adding to unknown column: " + col);
        }

        HTMLTable.CellFormatter cf = this.table.getCellFormatter();
        // The handle, checkbox and row style are made only on the first call for a row. Later
        // calls for other columns skip this, so dragAllowed, isChecked and isSelectable count only
        // on that first call.
        if (this.table.getRowCount() <= dataRow) {
            /**
             * the row doesn't exist yet, so create its drag handle and checkbox cells
             */
            if (hasDragCol) {
                ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
                this.rowDragger.makeDraggable(handle);
                this.table.setWidget(dataRow, DRAG_COLUMN, handle);
                cf.addStyleName(dataRow, DRAG_COLUMN, "nwt-TableColumnPanel-dataCell");
                cf.addStyleName(dataRow, DRAG_COLUMN, "nwt-TableColumnPanel-dataCell-icon");
                // The handle is always created and made draggable; dragAllowed only controls
                // whether it is visible.
                if (dragAllowed) {
                    handle.setVisible(true);
                } else {
                    handle.setVisible(false);
                }
            }
            if (hasChkBox) {
                this.table.setWidget(dataRow, CHKBOX_COLUMN, createCheckbox(isChecked, isSelectable));
                cf.addStyleName(dataRow, CHKBOX_COLUMN, "nwt-TableColumnPanel-dataCell");
                cf.addStyleName(dataRow, CHKBOX_COLUMN, "nwt-TableColumnPanel-dataCell-checkbox");
            }
            table.getRowFormatter().setStyleName(dataRow, styleName);
        }
        int colIndex = index + getColOffset();
        this.table.setWidget(dataRow, colIndex, value);
        cf.addStyleName(dataRow, colIndex, "nwt-TableColumnPanel-dataCell");
        if (cellStyle != null) {
            cf.addStyleName(dataRow, colIndex, cellStyle);
        }
        // check Id column
        if (this.columns.indexOf(idColName) == -1) {
            throw new RuntimeException("ID Column not set");
        }

    }

    /**
     * Get the number of 'optional columns'.
     * The following features can give the table optional columns (the ID column is an obvious necessity)
     *  1. whether the rows can be reordered by dragging
     *  2. whether the table shows a checkbox column
     *  
     * @return the number of optional columns that the table has
     */
    private int getColOffset() {
        // Example: with both a drag column and a checkbox column the offset is 2.
        int colOffset = 0;
        if (hasDragCol) {
            colOffset++;
        }
        if (hasChkBox) {
            colOffset++;
        }
        return colOffset;
    }

    /**
     * 
     * @return List of table rows in this table
     */
    public List<TableRow> getTableRows() {
        List<TableRow> rows = new ArrayList<TableRow>();
        // Builds new TableRow snapshots on each call; changing them does not change the table.
        for (int i = 0; i < getRowCount(); i++) {
            rows.add(getTableRow(i));
        }
        return rows;
    }

    /**
     * Get the table row for a particular table row.
     * @param rowIndex the table row
     * @return The tableRow object for the specified table row
     */
    public TableRow getTableRow(int rowIndex) {
        // TableRow keeps this columns list itself, so a column added later also changes
        // getColumnCount of rows already built.
        TableRow row = new TableRow(this.columns, isChecked(rowIndex));
        for (int j = 0; j < getColumnCount(); j++) {
            String cellValue = getText(rowIndex, j);
            row.setValue(columns.get(j), cellValue);
        }
        return row;
    }

    /**
     * Reset the isDirty flag, set to true the whenever the order of the rows has been changed
     */
    public void resetDirty() {
        // Only onRowMove sets the flag, and only this method clears it.
        isDirty = false;
    }

    /**
     * Is the table dirty.  This returns to true the whenever the order of the rows has been changed
     * @return true if changed
     */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * @return number of columns showing data
     */
    public int getColumnCount() {
        // Example: drag and checkbox columns plus 3 data columns give curColIndex 5, and 5 - 2
        // = 3.
        return curColIndex - getColOffset();
    }

    /**
     * The number of rows showing data
     * @return row count
     */
    public int getRowCount() {
        // Example: 1 header row and 3 data rows give 3.
        return table.getRowCount() - (HEADER_ROW + 1);
    }

    /**
     * 
     * @return list of id of the selected rows (true if the selected row is checked/selected
     */
    public List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<Integer>();
        int idColIndex = getIdColumn();
        // Needs the checkbox column and numeric text in the id column; otherwise the cast or
        // Integer.parseInt throws.
        for (int row = HEADER_ROW + 1; row < table.getRowCount(); row++) {
            String id = table.getText(row, idColIndex);
            CheckBox checkBox = (CheckBox) table.getWidget(row, CHKBOX_COLUMN);
            if (checkBox.getValue()) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    /**
     * 
     * @param row of the main region - not the entire table
     * @return true if the checkbox for this row is checked
     */
    public boolean isChecked(int row) {
        // The instanceof test returns false when no checkbox sits in that cell or the row does not
        // exist.
        Widget w = table.getWidget(row + HEADER_ROW + 1, CHKBOX_COLUMN);
        return w instanceof CheckBox && ((CheckBox) w).getValue();
    }

    /**
     * NOTE: do not use this for an editable table !!
     * probably works for a table with a check box and no drag column?
     * @return an iterator to the table's rows
     */
    public Iterator<TableRow> rowIterator() {
        // The iterator reads the live table on each step, so rows added during iteration are also
        // returned.
        return new RowIterator(this);

    }

    /**
     * clear the contents of the table entry and restore header.
     */
    public void clear() {
        // The number of optional columns, since curColIndex counts them plus the data columns.
        // Example: 5 - 3 = 2.
        int offset = this.curColIndex - this.columns.size();
        // This is the same style name as defined in StaticTable
        final String hdr_style = "table-header-row";

        final String txt_style = "table-header-nonSortable-text";
        int rowCnt = table.getRowCount();
        // Always removes row 0, so the shrinking indexes never skip a row. This removes the header
        // too, which is rebuilt below.
        for (int row = 0; row < rowCnt; row++) {
            table.removeRow(0);
        }
        if (this.hasChkBox) {
            // A new header checkbox replaces the old one; row checkboxes find it by its cell, not
            // by reference.
            this.table.setWidget(HEADER_ROW, CHKBOX_COLUMN, createTopCheckBox());
        }
        if (this.hasDragCol) {
            this.table.setWidget(HEADER_ROW, DRAG_COLUMN, new LabelWidget(""));
        }
        for (int i = 0; i < this.columns.size(); i++) {
            String display = this.displayNames.get(i);

            LabelWidget label = new LabelWidget(display);
            label.addStyleName(txt_style);
            this.table.setWidget(HEADER_ROW, i + offset, label);
        }
        table.getRowFormatter().setStyleName(0, hdr_style);
        table.getRowFormatter().addStyleName(0, STYLE_HEADER_ROW);

    }

    private void addCheckboxColumn() {
        CheckBoxWidget chkBox = createTopCheckBox();
        // Takes the next index: 1 when a drag column exists, otherwise 0.
        CHKBOX_COLUMN = curColIndex++;
        table.setWidget(HEADER_ROW, CHKBOX_COLUMN, chkBox);
    }

    private void addDragColumn() {
        DRAG_COLUMN = curColIndex++;
        final String txt_style = "table-header-nonSortable-text";
        LabelWidget dragHeaderLabel = new LabelWidget("");
        dragHeaderLabel.addStyleName(txt_style);
        this.table.setWidget(HEADER_ROW, DRAG_COLUMN, dragHeaderLabel);
    }

    private int getIdColumn() {
        return columns.indexOf(idColName) + getColOffset();
    }

    // Drag Drop methods
    private void createDragDropHandler() {
        // Makes the page root a positioned element so it can act as the boundary for row dragging.
        AbsolutePanel boundaryPanel = RootPanel.get();
        Style boundaryStyle = boundaryPanel.getElement().getStyle();
        boundaryStyle.setProperty("position", "relative");

        this.rowDragger = new TableRowDragController(boundaryPanel, this.table);
        this.rowMoveController = new TableRowMoveController(this.table);

        this.rowDragger.registerDropController(rowMoveController);
        TableRowMoveHandler handler = new TableRowMoveHandler() {
            @Override
            public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
                
                // cannot move rows at or above the first draggable row, so cancel the move event if trying to do so
                if (event.getTargetRowIndex() <= startIndexOfDraggableRow) {
                    event.cancel();
                }
                
            }
            
            /**
             * By user action, a row has been moved to another position in the
             * same table.
             */
            @Override
            public void onRowMove(TableRowMoveEvent event) {
                isDirty = true;
                int oldIndex = event.getOldRowIndex();
                int newIndex = event.getRowIndex();
                // Only the rows between the old and new positions change parity. Example: moving
                // row 5 to 2 restyles rows 2 through 5.
                int start = oldIndex < newIndex ? oldIndex : newIndex;
                int end = oldIndex >= newIndex ? oldIndex : newIndex;
                restyleTableRows(start, end);

            }

        };
        // This handler is registered first, so it sees every move before any handler added later
        // through addMoveHandler.
        addMoveHandler(handler);
    }

    private void restyleTableRows(int start, int end) {
        for (int index = start; index <= end; index++) {
            // Uses the same table-row-index parity rule as addItem, so moved rows keep the
            // alternating pattern.
            String styleName = index % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";
            table.getRowFormatter().setStyleName(index, styleName);
        }
    }

    public void addMoveHandler(TableRowMoveHandler handler) {

        // Valid only on an orderable table; rowMoveController is created only by
        // createDragDropHandler.
        this.rowMoveController.addTableRowMoveHandler(handler);
    }

    // methods for the checkbox column
    private CheckBoxWidget createCheckbox(boolean isChecked, boolean enabled) {

        CheckBoxWidget cBox = new CheckBoxWidget();
        cBox.setValue(isChecked);
        cBox.setEnabled(enabled);
        cBox.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                int i = HEADER_ROW;
                int j = CHKBOX_COLUMN;
                // The header box is looked up at click time, so this still works after clear()
                // puts in a new one.
                CheckBoxWidget topChk = (CheckBoxWidget) table.getWidget(i, j);
                // uncheck the top check box when an individual item is clicked
                topChk.setValue(false);
            }
        });

        return cBox;
    }

    // check the box in the header which checks all the boxes
    private CheckBoxWidget createTopCheckBox() {
        CheckBoxWidget cbox = new CheckBoxWidget();
        cbox.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Starts at 1 to skip the header row.
                for (int i = 1; i < table.getRowCount(); i++) {
                    int j = CHKBOX_COLUMN;
                    // get the value of the check
                    CheckBoxWidget src = (CheckBoxWidget) event.getSource();
                    // update the inner check boxes with the same value, if enabled
                    CheckBoxWidget cur = (CheckBoxWidget) table.getWidget(i, j);
                    // Disabled boxes keep their value, so a checked header does not mean every row
                    // is checked.
                    if (cur.isEnabled()) {
                        cur.setValue(src.getValue());
                    }
                }
            }
        });
        return cbox;
    }

    private String getText(int row, int col) {
        return table.getText(row + HEADER_ROW + 1, col + getColOffset());
    }

    private class RowIterator implements Iterator<TableRow> {
        int cursor = 0;
        OrderableTable tbl;

        public RowIterator(OrderableTable table) {
            this.tbl = table;
        }

        /**
         * 
         * @see java.util.Iterator#hasNext()
         */
        @Override
        public boolean hasNext() {
            return cursor < tbl.getRowCount();
        }

        /**
         * 
         * @see java.util.Iterator#next()
         */
        @Override
        public TableRow next() {
            return tbl.getTableRow(cursor++);
        }

        /**
         * Does nothing; rows cannot be removed through this iterator.
         * 
         * @see java.util.Iterator#remove()
         */
        @Override
        public void remove() {

        }
    }

    /**
     * @return whether the table shows a drag column
     */
    public boolean isReorderable() {
        return this.hasDragCol;
    }

    /**
     * 
     * @param row main row index
     * @param columnName column of the widget
     * @return the Widget at the specified row and column
     */
    public Widget getWidget(int row, String columnName) {
        int col = this.columns.indexOf(columnName);
        if (this.hasChkBox)
            col++;
        if (this.hasDragCol)
            col++;

        return this.table.getWidget(row + HEADER_ROW + 1, col);
    }

    /**
     * 
     * @param row main row index
     * @return the CheckBoxWidget for the specified row.
     */
    public CheckBoxWidget getCheckBoxWidget(int row) {
        int col = 0;
        if (this.hasDragCol)
            col++;

        return (CheckBoxWidget) this.table.getWidget(row + HEADER_ROW + 1, col);
    }
}
