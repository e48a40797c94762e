package com.gwtext.client.widgets.form.event;

import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.Field;

/**
 * Stand-in for the gwt-ext (com.gwtext) interface of the same name, which no registry serves:
 * told about the events of a {@link ComboBox}.
 */
public interface ComboBoxListener {

    /**
     * The user picked the record at the given index from the list.
     */
    void onSelect(ComboBox comboBox, Record record, int index);

    void onFocus(Field field);

    void onBlur(Field field);

    /**
     * The text changed between gaining and losing the focus.
     */
    void onChange(Field field, Object newVal, Object oldVal);
}
