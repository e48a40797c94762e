package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Base class for table columns holding the name, display name and cell style; subclasses build
 * the cell views. A column has no width of its own unless a subclass gives one.
 *
 * @param <A> the type of the data shown in the column's cells
 * @param <R> the record type of the table
 */
public abstract class ColumnBase<A, R extends Record<?>> implements Column<A, R> {

    private final String name;
    private final String displayName;
    private String cellStyle;

    /**
     * @param name the internal name of the column, used in anchors and for sorting
     * @param displayName the header text of the column
     */
    public ColumnBase(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getCellStyle() {
        return cellStyle;
    }

    /**
     * Sets the style added to each data cell of this column.
     */
    public void setCellStyle(String cellStyle) {
        this.cellStyle = cellStyle;
    }

    @Override
    public String getColumnWidth() {
        return null;
    }
}
