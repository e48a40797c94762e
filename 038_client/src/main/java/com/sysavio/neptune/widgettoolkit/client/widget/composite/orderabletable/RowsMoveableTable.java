package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RowMoveColumnWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table whose row 0 is the header and whose data rows start at table row 1. An optional move
 * column and an optional checkbox column come before the data columns. Rows can be reordered with
 * the move buttons or by typing a target position into a row's order box.
 */
public class RowsMoveableTable extends Composite {

    private static final String STYLE_NAME = "nwt-OrderableTable";
    private static final String STYLE_HEADER_ROW = "nwt-OrderableTable-headerRow";
    private static final int HEADER_ROW = 0;

    /**
     * Defines how validation results of the OrderTextBox should be handled.
     * Tables that need to react to order text validation can subclass
     * this class.
     */
    static public class OrderTextValidationHandler {

        /**
         * By default, do nothing. If you don't need
         * to know the validation error, you can skip the implementation.
         * 
         * @param inputValue
         *            the value of the text box
         * @param isError
         *            the status of the text box
         */
        public void onValidateError(String inputValue, boolean isError) {
        }
    }

    private int moveColumn;
    private int checkboxColumn;
    private static final String VALID_WITH_BLUE_COLOR = "#9AE2F5";
    private static final String INVALID_WITH_PINK_COLOR = "#FFCCCC";
    /**
     * Order box state kept as a DOM attribute. "true" marks a pending valid move (blue), "false"
     * marks invalid text (pink), and no value means nothing is pending.
     */
    private final static String IS_VALID_CHANGE_ATTR = "isValidChange";
    private final static String TRUE_ATTR_VALUE = "true";
    private final static String FALSE_ATTR_VALUE = "false";

    private boolean hasChkBox;
    private boolean hasMoveCol;
    private boolean isDirty;
    private int curColIndex;
    private FlexTableContainer table;
    private List<String> columns = new ArrayList<String>();
    private List<String> displayNames = new ArrayList<String>();
    private String idColName;
    private OrderTextValidationHandler orderTextValidationHandler = new OrderTextValidationHandler();

    private TableRowMoveController rowMoveController;

    public RowsMoveableTable(String idColName, boolean displayMoveColumn, boolean showCheckBox) {

        this.hasMoveCol = displayMoveColumn;
        isDirty = false;
        this.idColName = idColName;
        // Overwritten by showCheckBox below.
        hasChkBox = false;
        curColIndex = 0;
        table = new FlexTableContainer();

        table.addStyleName(STYLE_NAME);

        this.hasChkBox = showCheckBox;

        table.getRowFormatter().setStyleName(HEADER_ROW, "table-header-row");
        table.getRowFormatter().addStyleName(HEADER_ROW, STYLE_HEADER_ROW);

        // The move column is added before the checkbox column so that it takes column 0.
        // showMoveColumn, hideMoveColumn and the other row-0-column lookups depend on that.
        if (hasMoveCol) {
            addMoveColumn();
            // The controller exists only when there is a move column, so move() and every handler
            // that reaches it need hasMoveCol.
            rowMoveController = new TableRowMoveController(table);
        }
        if (hasChkBox) {
            addCheckboxColumn();
        }

        initWidget(table);

    }

    /**
     * Creates a new RowsMoveableTable with a move column and a checkbox column.
     * 
     * 
     * @param idColName
     *            the name of the column holding the row ids
     */
    public RowsMoveableTable(String idColName) {
        this(idColName, true, true);
    }

    /**
     * Make all of the up/down/top/bottom row control columns visible.
     */
    public void showMoveColumns() {
        // Starts at 1 to skip the header row. Each data row must already hold a
        // RowMoveColumnWidget in column 0.
        for (int i = 1; i < table.getRowCount(); i++) {
            showMoveColumn(i);
        }
    }

    /**
     * Make the up/down/top/bottom row control column visible.
     * 
     * @param rowNum
     *            the number of the row to display the buttons in
     */
    public void showMoveColumn(int rowNum) {
        // rowNum is a table row, so the first data row is 1.
        RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(rowNum, 0);

        // reset row status
        resetRowStatus(rowMoveColumnWidget);
        rowMoveColumnWidget.setVisible(true);
    }

    /**
     * Make all of the up/down/top/bottom row control columns invisible.
     */
    public void hideMoveColumns() {
        for (int i = 1; i < table.getRowCount(); i++) {
            hideMoveColumn(i);
        }
    }

    /**
     * Make the up/down/top/bottom row control column invisible.
     * 
     * @param rowNum
     *            the number of the row to hide the buttons in
     */
    public void hideMoveColumn(int rowNum) {
        table.getWidget(rowNum, 0).setVisible(false);
    }

    /**
     * Sets the handler that is notified about the validation results
     * of the order text boxes.
     * 
     * @param handler
     *            the validation handler
     */
    public void setOrderTextValidationHandler(OrderTextValidationHandler handler) {
        // Until one is set, the default handler, which does nothing, is called.
        this.orderTextValidationHandler = handler;
    }

    /**
     * Creates the onKeyUp Handler for the textbox on each row. This
     * is a helper function to just simplify each row's textbox handler
     * 
     * @param row
     *            the row number of the entry for which we
     *            are creating the key up handler
     */
    private void createTextBoxHandler(final int row) {

        final RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(row, 0);
        final TextBox orderTextBox = rowMoveColumnWidget.getOrderTextBox();

        orderTextBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {

                // Reads the index when the key is pressed rather than capturing the row, because
                // earlier moves may have shifted this widget to another row.
                int currentRow = rowMoveColumnWidget.getRowIndex();

                // enter key
                if (event.getNativeKeyCode() == 13) {
                    String isValidChangeAttr = orderTextBox.getElement().getAttribute(IS_VALID_CHANGE_ATTR);

                    // validation handler (call event from application level to do something with the text box value
                    if (TRUE_ATTR_VALUE.equals(isValidChangeAttr))
                    {
                        orderTextValidationHandler.onValidateError(orderTextBox.getText(), false);

                        // Cannot throw here, because the "true" state is set only after the same
                        // text parsed as a non-negative number.
                        int toRow = Integer.parseInt(orderTextBox.getText());
                        move(currentRow, toRow);
                        // reset the order text internal state
                        resetOrderTextBoxStyle(orderTextBox);
                    }

                    if (FALSE_ATTR_VALUE.equals(isValidChangeAttr))
                        orderTextValidationHandler.onValidateError(orderTextBox.getText(), true);

                } else {
                    // validate the part of data in input box and set key up handler
                    validateOrderAndSetBackgroundColor(orderTextBox, currentRow);
                }
            }
        });
    }

    /**
     * Clicking on any of these should cause the row to
     * try to move. If it is successful, it will be marked as dirty.
     * 
     * @param row
     *            the row to register the handler to
     */
    public void registerMoveHandlers(int row) {

        final RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(row, 0);

        // register move top handler
        rowMoveColumnWidget.addMoveTopHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                // Target 1 is the first data row.
                move(rowMoveColumnWidget.getRowIndex(), 1);
            }
        });

        // register move up handler
        rowMoveColumnWidget.addMoveUpHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                int currentRow = rowMoveColumnWidget.getRowIndex();
                // From the first row this yields 0, which resetToRow raises to 1.
                move(currentRow, currentRow - 1);
            }
        });

        // register move down handler
        rowMoveColumnWidget.addMoveDownHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                int currentRow = rowMoveColumnWidget.getRowIndex();
                // From the last row this yields table.getRowCount(), which resetToRow lowers to
                // the last data row.
                move(currentRow, currentRow + 1);
            }
        });

        // register move bottom handler
        rowMoveColumnWidget.addMoveBottomHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                // getRowCount() excludes the header, so it equals the last data row's table index.
                move(rowMoveColumnWidget.getRowIndex(), getRowCount());
            }
        });

        // Create on key up handler
        createTextBoxHandler(row);

    }

    /**
     * This method gets the style attribute of the orderTextBox
     * and determines the action that needs to be taken for that
     * particular text box
     * 
     * @param row
     *            the row number to retrieve the column ordering on
     */
    public Boolean validateOrderAttrStatus(int row) {

        final RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(row, 0);
        TextBox orderTextBox = rowMoveColumnWidget.getOrderTextBox();
        Boolean validChange = null;

        String isValidChangeAttr = orderTextBox.getElement().getAttribute(IS_VALID_CHANGE_ATTR);

        // If the box is highlighted with blue
        if (TRUE_ATTR_VALUE.equals(isValidChangeAttr)) {
            validChange = true;
            int toRow = Integer.parseInt(orderTextBox.getText());
            int currentRow = rowMoveColumnWidget.getRowIndex();
            move(currentRow, toRow);
            // reset the order text internal state
            resetOrderTextBoxStyle(orderTextBox);
        }

        // If the box is highlighted with pink
        if (FALSE_ATTR_VALUE.equals(isValidChangeAttr)) {
            validChange = false;
            orderTextValidationHandler.onValidateError(orderTextBox.getText(), true);
        }

        return validChange;
    }

    /**
     * Helper method to validate the order text and set the order
     * text background and its valid change attribute.
     * 
     * @param orderTextBox
     *            the order text box to validate
     * @param currentRow
     *            the row index the text box belongs to
     * @return true if the order text is invalid
     */
    private boolean validateOrderAndSetBackgroundColor(TextBox orderTextBox, int currentRow) {

        boolean isError = validateOrderText(orderTextBox);

        Element element = orderTextBox.getElement();
        Style style = element.getStyle();

        if (isError) {
            style.setBackgroundColor(INVALID_WITH_PINK_COLOR);
            element.setAttribute(IS_VALID_CHANGE_ATTR, FALSE_ATTR_VALUE);
            orderTextReadOnlyForOtherRows(currentRow);
        } else {
            // Cannot throw, because validateOrderText just parsed the same text.
            int toRow = Integer.parseInt(orderTextBox.getText());

            if (currentRow != toRow) {
                style.setBackgroundColor(VALID_WITH_BLUE_COLOR);
                element.setAttribute(IS_VALID_CHANGE_ATTR, TRUE_ATTR_VALUE);
                orderTextReadOnlyForOtherRows(currentRow);
            } else {
                style.clearBackgroundColor();
                element.setAttribute(IS_VALID_CHANGE_ATTR, null);
                orderTextValidationHandler.onValidateError(orderTextBox.getText(), false);
                allOrderTextEditable();
            }
        }
        return isError;
    }

    /**
     * Checks that the order text is a non-negative number.
     * 
     * @param orderTextBox
     *            the order text box to check
     * @return true if the order text is invalid
     */
    private boolean validateOrderText(TextBox orderTextBox) {

        boolean isError = false;

        try {
            // 0 is accepted and later moves the row to 1. Values above the last row are accepted
            // and later clamped to it.
            int toRow = Integer.parseInt(orderTextBox.getText());

            if (toRow < 0) {
                isError = true;
            }
        } catch (NumberFormatException ex) {
            isError = true;
        }

        return isError;
    }

    /**
     * When user changes one row's orderTextBox, the other rows order
     * textbox should be set to readonly.
     * 
     * @param currentRow
     *            current editing row index
     */
    private void orderTextReadOnlyForOtherRows(int currentRow) {

        // Compares against each widget's stored index, not the loop variable. Both are the same
        // once resetOrderTextAndRowStatus has run.
        for (int i = 1; i < table.getRowCount(); i++) {

            final RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(i, 0);
            TextBox orderTextBoxTmp = rowMoveColumnWidget.getOrderTextBox();

            if (currentRow != rowMoveColumnWidget.getRowIndex()) {
                orderTextBoxTmp.setReadOnly(true);
            }
        }
    }

    /**
     * When user reset the orderTextBox value, all the other
     * rows orderTextBox need to be changed to editable.
     */
    private void allOrderTextEditable() {
        for (int i = 1; i < table.getRowCount(); i++) {

            final RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(i, 0);
            TextBox orderTextBox = rowMoveColumnWidget.getOrderTextBox();
            orderTextBox.setReadOnly(false);
        }
    }

    /**
     * After enter key click, the row's order is changed.
     * We should reset the orderTextBox style to the default .
     * 
     * @param textBox
     *            current row's order textBox
     */
    private void resetOrderTextBoxStyle(TextBox textBox) {

        // Clears the pending state so that a later Enter with unchanged text does not move the row
        // again.
        textBox.getElement().getStyle().clearBackgroundColor();
        textBox.getElement().setAttribute(IS_VALID_CHANGE_ATTR, null);
        // set other row order textBox enable
        allOrderTextEditable();

    }

    /**
     * Move fromRow to toRow and renumber the rows in between.
     * 
     * @param fromRow
     *            the old position to be moved from, the row number
     * @param toRow
     *            the new position for the row after the move
     */

    private void move(int fromRow, int toRow) {

        if (fromRow == toRow) {
            return;
        } else {

            // reset the toRow since there might be invalid requests
            // from the "move up" or the "top" buttons.
            int toActualRow = resetToRow(toRow);

            if (fromRow != toActualRow) {
                rowMoveController.moveRow(fromRow, toActualRow);

                // Set before renumbering, so any real move request marks the table dirty.
                isDirty = true;
            }

            int start = fromRow < toActualRow ? fromRow : toActualRow;
            int end = fromRow >= toActualRow ? fromRow : toActualRow;

            // Row indexes must be set before row status, because resetRowStatus reads getRowIndex.
            resetOrderTextAndRowStatus(start, end);

            // restyle affected rows
            restyleTableRows(start, end);
        }
    }

    /**
     * Limits the target row to the range of data rows.
     * 
     * @param toRow
     *            the requested target row
     * @return the target row within the data rows
     */
    private int resetToRow(int toRow) {

        int row;

        // the least value the row number can move to is 1
        if (toRow == HEADER_ROW) {
            row = HEADER_ROW + 1;
        } else if (toRow >= table.getRowCount()) {
            row = getRowCount();
        } else {
            row = toRow;
        }

        return row;
    }

    /**
     * Updates the row position status of the move column widget.
     * 
     * @param rowMoveColumnWidget
     *            the move column widget of the row
     */
    private void resetRowStatus(RowMoveColumnWidget rowMoveColumnWidget) {

        if (getRowCount() == 1) {
            // If there is only one row, both up click and down click have no effect
            rowMoveColumnWidget.updateRowStatus(RowMoveColumnWidget.ROW_POS.SINGLE_ROW);
        }
        // If it's at the top, give the user the option to move down or bottom.
        else if (rowMoveColumnWidget.getRowIndex() == HEADER_ROW + 1) {
            rowMoveColumnWidget.updateRowStatus(RowMoveColumnWidget.ROW_POS.FIRST_ROW);
        }

        // If it's at the bottom, give the user the option to move up or top.
        else if (rowMoveColumnWidget.getRowIndex() == getRowCount()) {
            rowMoveColumnWidget.updateRowStatus(RowMoveColumnWidget.ROW_POS.LAST_ROW);
        }
        // If it's in the middle, give the user the option to move up, down, top or bottom.
        else {
            rowMoveColumnWidget.updateRowStatus(RowMoveColumnWidget.ROW_POS.NORMAL_ROW);
        }

    }

    /**
     * Reset orderTextBox corresponding to start to end row.
     * @param start
     *            the first row to start setting orderTextBox
     * @param end
     *            the last row to stop at setting orderTextBox
     */
    private void resetOrderTextAndRowStatus(int start, int end) {
        for (int i = start; i <= end; i++) {

            RowMoveColumnWidget rowMoveColumnWidget = (RowMoveColumnWidget) table.getWidget(i, 0);
            TextBox orderTextBox = rowMoveColumnWidget.getOrderTextBox();
            orderTextBox.setText(String.valueOf(i));
            // Must be set before resetRowStatus below, which reads this index.
            rowMoveColumnWidget.setRowIndex(i);

            // reset row status
            resetRowStatus(rowMoveColumnWidget);
        }
    }

    /**
     * This will add a column the the table. it remembers the column
     * name and display name so that it can be used to find this column
     * when adding rows.
     * 
     * @param displayName
     *            the name displayed to the user in the header.
     * @param name
     *            the full name of the column, this is not shown to the
     *            user, and is only used in this class for finding
     *            columns.
     */
    public void addColumn(String displayName, String name) {
        int index = curColIndex++;
        String txtStyle = "table-header-nonSortable-text";

        LabelWidget label = new LabelWidget(displayName);
        label.addStyleName(txtStyle);
        table.setWidget(HEADER_ROW, index, label);

        columns.add(name);
        displayNames.add(displayName);

    }

    public void addItem(int row, String col, Widget value, String cellStyle) {
        addItem(row, col, value, cellStyle, false, false);
    }

    public void addItem(int row, String col, Widget value, String cellStyle, boolean displayMoveColumn, boolean isChecked) {
        addItem(row, col, value, cellStyle, displayMoveColumn, isChecked, true);
    }

    /**
     * row is zero-based over data rows, so table row = row + 1. Row 0 lands in table row 1 and
     * gets the odd style. Throws if col was never added with addColumn.
     */
    public void addItem(int row, String col, Widget value, String cellStyle, boolean displayMoveColumn, boolean isChecked, boolean chkboxIsSelectable) {
        int index = columns.indexOf(col);
        int dataRow = row + HEADER_ROW + 1;
        String styleName = dataRow % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";

        if (index == -1) {
            throw new RuntimeException("adding to unknown column: " + col);
        }
        HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();

        // The control cells are created only on the first call for a row, so later cells of the
        // same row just fill their column. Data rows are expected to be added in order, because a
        // skipped row would get no move widget or checkbox.
        if (table.getRowCount() <= dataRow) {
            // first time through for the row, add checkbox
            if (hasMoveCol) {
                // row + 1 equals dataRow, because the header is row 0.
                RowMoveColumnWidget rowMoveColumnWidget = new RowMoveColumnWidget(row + 1); //remember the row index start from 1

                table.setWidget(dataRow, moveColumn, rowMoveColumnWidget);
                cellFormatter.addStyleName(dataRow, moveColumn, "nwt-TableColumnPanel-dataCell");
                cellFormatter.addStyleName(dataRow, moveColumn, "nwt-TableColumnPanel-dataCell-icon");
                if (displayMoveColumn) {
                    rowMoveColumnWidget.setVisible(true);
                } else {
                    rowMoveColumnWidget.setVisible(false);
                }
                // register the listeners
                registerMoveHandlers(dataRow);
            }
            if (hasChkBox) {
                table.setWidget(dataRow, checkboxColumn, createCheckbox(isChecked, chkboxIsSelectable));
                cellFormatter.addStyleName(dataRow, checkboxColumn, "nwt-TableColumnPanel-dataCell");
                cellFormatter.addStyleName(dataRow, checkboxColumn, "nwt-TableColumnPanel-dataCell-checkbox");
            }
            table.getRowFormatter().setStyleName(dataRow, styleName);
        }
        index += getColOffset();

        table.setWidget(dataRow, index, value);
        cellFormatter.addStyleName(dataRow, index, "nwt-TableColumnPanel-dataCell");

        if (cellStyle != null) {
            cellFormatter.addStyleName(dataRow, index, cellStyle);
        }

        // This check runs after the cell has already been placed.
        if (columns.indexOf(idColName) == -1) {
            throw new RuntimeException("ID Column is not set");
        }
    }

    /**
     * Return how much the display offset of the real columns is due to
     * the reorder column or the checkbox column
     * 
     * @return the number of columns that is before what is in the
     *         columns list in terms of display offset
     */
    private int getColOffset() {
        int colOffset = 0;
        if (hasMoveCol) {
            colOffset++;
        }
        if (hasChkBox) {
            colOffset++;
        }
        return colOffset;
    }

    /**
     * @return a list of TableRow objects for each row in the table
     *         they are contained in the same order they are in the table
     */
    public List<TableRow> getTableRows() {
        // The list is ordered by current table position, so it reflects any reordering.
        List<TableRow> rows = new ArrayList<TableRow>();

        // getTableRow takes zero-based data row numbers
        for (int i = 0; i < getRowCount(); i++) {
            rows.add(getTableRow(i));
        }
        return rows;
    }

    /**
     * @param rowNum
     *            the row number to turn into a row
     * @return a TableRow object for the given row in this table
     */
    public TableRow getTableRow(int rowNum) {

        TableRow row = new TableRow(columns, isChecked(rowNum));

        for (int j = 0; j < getColumnCount(); j++) {
            String cellValue = getText(rowNum, j);
            row.setValue(columns.get(j), cellValue);
        }
        return row;
    }

    public void resetDirty() {
        this.isDirty = false;
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    /**
     * With a move column, a checkbox and three data columns, curColIndex is 5 and the column
     * offset is 2, giving 5 - 2 = 3.
     */
    public int getColumnCount() {
        return curColIndex - getColOffset();
    }

    /**
     * Excludes the header row.
     */
    public int getRowCount() {
        return table.getRowCount() - 1;
    }

    /**
     * Every data row must hold a CheckBox in the checkbox column, and the id cell text must parse
     * as an int.
     */
    public List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<Integer>();

        int idColIndex = getIdColumn();
        for (int row = 1; row < table.getRowCount(); row++) {
            String id = table.getText(row, idColIndex);

            CheckBox checkBox = (CheckBox) table.getWidget(row, checkboxColumn);
            if (checkBox.getValue()) {
                ids.add(Integer.parseInt(id));
            }
        }

        return ids;
    }

    /**
     * rowNum is zero-based over data rows. Returns false when the cell holds no CheckBox.
     */
    public boolean isChecked(int rowNum) {
        Widget w = table.getWidget(rowNum + HEADER_ROW + 1, checkboxColumn);
        return w instanceof CheckBox && ((CheckBox) w).getValue();
    }

    public Iterator<TableRow> rowIterator() {
        return new RowIterator(this);
    }

    public void clear() {
        // The number of control columns in front of the data columns.
        int offset = curColIndex - columns.size();
        String hdrStyle = "table-header-row";
        String txtStyle = "table-header-nonSortable-text";

        int rowCnt = table.getRowCount();
        for (int row = 0; row < rowCnt; row++) {
            // Always removes index 0, because each removal shifts the remaining rows up. The
            // header is removed as well and rebuilt below.
            table.removeRow(0);
        }
        if (hasChkBox) {
            table.setWidget(HEADER_ROW, checkboxColumn, createTopCheckBox());
        }

        if (hasMoveCol) {
            LabelWidget moveColHeaderLabel = new LabelWidget("");
            table.setWidget(HEADER_ROW, moveColumn, moveColHeaderLabel);
        }

        for (int i = 0; i < columns.size(); i++) {
            String display = displayNames.get(i);
            LabelWidget label = new LabelWidget(display);
            label.addStyleName(txtStyle);
            table.setWidget(HEADER_ROW, i + offset, label);
        }
        table.getRowFormatter().setStyleName(HEADER_ROW, hdrStyle);
        table.getRowFormatter().addStyleName(HEADER_ROW, STYLE_HEADER_ROW);

    }

    /**
     * Takes the next free column index, which is 1 when a move column was added first and 0
     * otherwise.
     */
    private void addCheckboxColumn() {
        CheckBoxWidget chkBox = createTopCheckBox();

        checkboxColumn = curColIndex++;
        table.setWidget(HEADER_ROW, checkboxColumn, chkBox);
    }

    private void addMoveColumn() {

        moveColumn = curColIndex++;
        LabelWidget dragHeaderLabel = new LabelWidget("");
        dragHeaderLabel.addStyleName("table-header-nonSortable-text");
        table.setWidget(HEADER_ROW, moveColumn, dragHeaderLabel);

    }

    private int getIdColumn() {
        return columns.indexOf(idColName) + getColOffset();
    }

    private void restyleTableRows(int start, int end) {

        // The parity follows the table row index, matching what addItem assigned to each position.
        for (int index = start; index <= end; index++) {

            String styleName = index % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";
            table.getRowFormatter().setStyleName(index, styleName);
        }
    }

    private CheckBoxWidget createCheckbox(boolean isChecked, boolean enabled) {
        CheckBoxWidget cBox = new CheckBoxWidget();
        cBox.setValue(isChecked);
        cBox.setEnabled(enabled);
        // Any click on a row checkbox unchecks the header box, even when the row box is being
        // checked.
        cBox.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                int i = HEADER_ROW;
                int j = checkboxColumn;
                CheckBoxWidget topChk = (CheckBoxWidget) table.getWidget(i, j);
                topChk.setValue(false);
            }
        });
        return cBox;
    }

    private CheckBoxWidget createTopCheckBox() {
        CheckBoxWidget cbox = new CheckBoxWidget();

        cbox.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Copies the header value only to enabled row checkboxes, so rows added with
                // chkboxIsSelectable false keep their value.
                for (int i = HEADER_ROW + 1; i < table.getRowCount(); i++) {
                    int j = checkboxColumn;
                    CheckBoxWidget src = (CheckBoxWidget) event.getSource();

                    CheckBoxWidget cur = (CheckBoxWidget) table.getWidget(i, j);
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

    /**
     * The cursor counts zero-based data rows, as getTableRow expects. remove does nothing.
     */
    private class RowIterator implements Iterator<TableRow> {
        int cursor = 0;
        RowsMoveableTable tbl;

        public RowIterator(RowsMoveableTable rowTable) {
            tbl = rowTable;
        }

        @Override
        public boolean hasNext() {
            return cursor < tbl.getRowCount();
        }

        @Override
        public TableRow next() {
            return tbl.getTableRow(cursor++);
        }

        @Override
        public void remove() {
        }
    }

    /**
     * @return true if the table has a move column
     */
    public boolean isReorderable() {
        return this.hasMoveCol;
    }

    /**
     * row is a table row (the header is 0), unlike addItem's zero-based data row.
     */
    public Widget getWidget(int row, String columnName) {
        int col = this.columns.indexOf(columnName);

        if (hasChkBox) {
            col++;
        }
        if (hasMoveCol) {
            col++;
        }

        return table.getWidget(row, col);
    }

    /**
     * row is a table row. The checkbox column is used when one exists and column 0 otherwise.
     */
    public CheckBoxWidget getCheckBoxWidget(int row) {
        int col = 0;

        if (hasChkBox) {
            col = checkboxColumn;
        }

        return (CheckBoxWidget) table.getWidget(row, col);
    }

}
