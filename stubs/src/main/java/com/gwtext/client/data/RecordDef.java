package com.gwtext.client.data;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: the
 * fields of a kind of record, in order.
 */
public class RecordDef {

    private final FieldDef[] fields;

    public RecordDef(FieldDef[] fields) {
        this.fields = fields;
    }

    /**
     * Creates a record with the given id whose fields take the given values, in field order.
     */
    public Record createRecord(String id, Object[] values) {
        Record record = new Record(id);
        for (int i = 0; i < fields.length && i < values.length; i++) {
            record.set(fields[i].getName(), values[i]);
        }
        return record;
    }
}
