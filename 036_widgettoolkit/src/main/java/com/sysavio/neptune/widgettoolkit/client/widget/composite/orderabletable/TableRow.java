package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of one row's cell text keyed by column name; it shares the column name list it is
 * given.
 */
public class TableRow {

    private boolean checked = false;
    private List<String> colName;
    private List<String> colData = new ArrayList<String>();

    public TableRow(List<String> colName, boolean checked) {
        this.colName = colName;
        this.checked = checked;
    }

    /**
     * 
     * @return true if and only if the checkbox is checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 
     * @param name column name to add a value to
     * @param value related to the column name
     */
    public void setValue(String name, String value) {
        int colIndex = colName.indexOf(name);
        // Values are inserted rather than replaced, so they must be set in column order 0, 1, 2….
        // Setting a name twice shifts the later values.
        colData.add(colIndex, value);
    }

    /**
     * Get the value corresponding to a particular column name
     * @param name the column name
     * @return the value of the column
     */
    public String getValue(String name) {
        // An unknown name gives index -1, and the list access throws.
        return colData.get(colName.indexOf(name));
    }

    /**
     * 
     * @return the column count for this table row
     */
    public int getColumnCount() {
        // Counts column names, not the values actually set.
        return colName.size();
    }

}
