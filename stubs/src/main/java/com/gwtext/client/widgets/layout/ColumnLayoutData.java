package com.gwtext.client.widgets.layout;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: the
 * share of a container's width that a column takes, as a fraction (0.5 is half).
 */
public class ColumnLayoutData {

    private final double columnWidth;

    public ColumnLayoutData(double columnWidth) {
        this.columnWidth = columnWidth;
    }

    public double getColumnWidth() {
        return columnWidth;
    }
}
