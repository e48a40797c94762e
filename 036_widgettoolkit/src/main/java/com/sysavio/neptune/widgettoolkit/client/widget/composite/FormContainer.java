package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment.HorizontalAlignmentConstant;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Lays out a form: one row per field, with the field's label, a marker for required fields and the
 * field itself, followed by a row of buttons. Rows are addressed by their index, which
 * {@link #getFieldRowIndex(Widget)} gives for a field.
 */
public class FormContainer extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-FormContainer";
    private static final String STYLE_LABEL = "nwt-FormContainer-label";
    private static final String STYLE_REQUIRED = "nwt-FormContainer-required";
    private static final String STYLE_VALUE = "nwt-FormContainer-value";
    private static final String STYLE_BUTTONS = "nwt-FormContainer-buttons";

    private static final String REQUIRED_MARKER = "*";

    private static final int LABEL_COLUMN = 0;
    private static final int REQUIRED_COLUMN = 1;
    private static final int FIELD_COLUMN = 2;

    private final FlexTable fieldTable;
    private final HorizontalContainer buttonContainer;

    /**
     * @param buttonAlignment the horizontal alignment of the button row
     */
    public FormContainer(HorizontalAlignmentConstant buttonAlignment) {
        VerticalContainer mainContainer = new VerticalContainer();
        mainContainer.setStylePrimaryName(STYLE_NAME);

        fieldTable = new FlexTable();
        mainContainer.add(fieldTable);

        buttonContainer = new HorizontalContainer();
        buttonContainer.setStylePrimaryName(STYLE_BUTTONS);
        mainContainer.add(buttonContainer);
        mainContainer.setCellHorizontalAlignment(buttonContainer, buttonAlignment);

        initWidget(mainContainer);
    }

    /**
     * Adds a row for an optional field.
     * 
     * @param label the label shown in front of the field
     * @param field the field
     */
    public void addRow(String label, Widget field) {
        addRow(label, field, false);
    }

    /**
     * Adds a row for a field.
     * 
     * @param label the label shown in front of the field
     * @param field the field
     * @param required whether the field is marked as required
     */
    public void addRow(String label, Widget field, boolean required) {
        addRow(new LabelWidget(label), field, required);
    }

    /**
     * Adds a row for a field whose label is a widget of its own.
     * 
     * @param label the widget shown in front of the field
     * @param field the field
     * @param required whether the field is marked as required
     */
    public void addRow(Widget label, Widget field, boolean required) {
        int row = fieldTable.getRowCount();

        label.addStyleName(STYLE_LABEL);
        fieldTable.setWidget(row, LABEL_COLUMN, label);

        LabelWidget requiredWidget = new LabelWidget(REQUIRED_MARKER);
        requiredWidget.setStylePrimaryName(STYLE_REQUIRED);
        requiredWidget.setVisible(required);
        fieldTable.setWidget(row, REQUIRED_COLUMN, requiredWidget);

        fieldTable.setWidget(row, FIELD_COLUMN, field);
        fieldTable.getCellFormatter().setStyleName(row, FIELD_COLUMN, STYLE_VALUE);
        fieldTable.getCellFormatter().setVerticalAlignment(row, LABEL_COLUMN, HasVerticalAlignment.ALIGN_MIDDLE);
    }

    /**
     * Adds a button to the end of the button row.
     * 
     * @param button the button
     */
    public void addButton(Widget button) {
        buttonContainer.add(button);
    }

    /**
     * Returns the index of the row holding the given field, or -1 if no row holds it.
     */
    public int getFieldRowIndex(Widget field) {
        for (int row = 0; row < fieldTable.getRowCount(); row++) {
            if (fieldTable.getCellCount(row) > FIELD_COLUMN && fieldTable.getWidget(row, FIELD_COLUMN) == field) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Shows or hides a row. An index without a row is ignored.
     */
    public void setFieldRowVisible(int row, boolean visible) {
        if (isRow(row)) {
            fieldTable.getRowFormatter().setVisible(row, visible);
        }
    }

    /**
     * Shows or hides the required marker of a row. An index without a row is ignored.
     */
    public void setFieldRequired(int row, boolean required) {
        if (isRow(row)) {
            fieldTable.getWidget(row, REQUIRED_COLUMN).setVisible(required);
        }
    }

    /**
     * Removes a row; the rows after it move up by one. An index without a row is ignored.
     */
    public void removeRow(int row) {
        if (isRow(row)) {
            fieldTable.removeRow(row);
        }
    }

    /**
     * Returns the number of field rows.
     */
    public int getFieldCount() {
        return fieldTable.getRowCount();
    }

    private boolean isRow(int row) {
        return row >= 0 && row < fieldTable.getRowCount();
    }
}
