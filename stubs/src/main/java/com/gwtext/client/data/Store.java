package com.gwtext.client.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: an
 * ordered, in-memory list of records of one {@link RecordDef}. Widgets showing the store are told
 * of each change.
 */
public class Store {

    private final RecordDef recordDef;
    private final List<Record> records = new ArrayList<Record>();
    private final List<Runnable> changeListeners = new ArrayList<Runnable>();

    public Store(RecordDef recordDef) {
        this.recordDef = recordDef;
    }

    public RecordDef getRecordDef() {
        return recordDef;
    }

    public void add(Record record) {
        records.add(record);
        record.setStore(this);
        fireChanged();
    }

    public void insert(int index, Record record) {
        records.add(index, record);
        record.setStore(this);
        fireChanged();
    }

    public Record getAt(int index) {
        return records.get(index);
    }

    public void remove(Record record) {
        if (records.remove(record)) {
            record.setStore(null);
            fireChanged();
        }
    }

    public void removeAll() {
        for (Record record : records) {
            record.setStore(null);
        }
        records.clear();
        fireChanged();
    }

    public int getCount() {
        return records.size();
    }

    /**
     * Runs the given listener after each change of the records.
     */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    void fireChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }
}
