package com.sysavio.neptune.ui.portalpage.client.portaluserpref;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Client side view of one stored layout preference of the current user's portal page. A gadget
 * preference places the portlet "key" of "component" in a column, at a row, with a height; a
 * column preference (row index {@link #COLUMN_ROW_INDEX}) holds the width of a column.
 */
public class UiPortalUserPreference implements IsSerializable {

    /**
     * Row index of a column preference.
     */
    public static final int COLUMN_ROW_INDEX = -1;

    private Long id;
    private String component;
    private String key;
    private String userName;
    private int columnIndex;
    private int rowIndex;
    private int width;
    private int height;

    public UiPortalUserPreference() {
    }

    /**
     * A column preference holds a column width rather than a gadget.
     */
    public boolean isColumnPreference() {
        return rowIndex == COLUMN_ROW_INDEX;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
