package com.gwtext.client.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a set of
 * named values. A change tells the record's store, unless it happens between
 * {@link #beginEdit()} and {@link #endEdit()}, which tells the store once at the end.
 */
public class Record {

    private final String id;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private Store store = null;
    private boolean editing = false;

    Record(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The value as text, or null when the field has no value.
     */
    public String getAsString(String field) {
        Object value = values.get(field);
        return value != null ? value.toString() : null;
    }

    public Object getAsObject(String field) {
        return values.get(field);
    }

    public void set(String field, Object value) {
        values.put(field, value);
        if (!editing) {
            notifyStore();
        }
    }

    public void beginEdit() {
        editing = true;
    }

    public void endEdit() {
        editing = false;
        notifyStore();
    }

    void setStore(Store store) {
        this.store = store;
    }

    private void notifyStore() {
        if (store != null) {
            store.fireChanged();
        }
    }
}
