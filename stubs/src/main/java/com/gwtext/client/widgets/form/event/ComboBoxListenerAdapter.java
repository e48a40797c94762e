package com.gwtext.client.widgets.form.event;

import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.Field;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a
 * {@link ComboBoxListener} ignoring every event, for subclasses to pick the events they need.
 */
public class ComboBoxListenerAdapter implements ComboBoxListener {

    public void onSelect(ComboBox comboBox, Record record, int index) {
    }

    public void onFocus(Field field) {
    }

    public void onBlur(Field field) {
    }

    public void onChange(Field field, Object newVal, Object oldVal) {
    }
}
