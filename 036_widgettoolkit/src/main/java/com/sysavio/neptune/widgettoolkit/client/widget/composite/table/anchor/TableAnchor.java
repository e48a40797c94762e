package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a table as it is kept in the anchor: the name of the view on display and the
 * tokens of the table features (page, sort, detail record, ...).
 */
public class TableAnchor {

    private String viewName;

    /**
     * Keeps the insertion order, so the same state always gives the same anchor text.
     */
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    public TableAnchor() {
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * The tokens of this anchor. The map itself is returned, so changes to it change the anchor.
     */
    public Map<String, String> getTokens() {
        return tokens;
    }
}
