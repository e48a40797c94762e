/*
 * Shows an Integer as label text and reads it back by parsing.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

/**
 * A int data type for the labelView.
 *
 */
public class LabelIntegerView extends LabelView<Integer> {
    public LabelIntegerView(final Integer value) {
        super(value);
    }

    /**
     * Text "42" yields 42; empty or non-numeric text throws NumberFormatException.
     */
    @Override
    public Integer getViewValue() {
        return Integer.parseInt(label.getText());
    }

    @Override
    public void setViewValue(final Integer data) {
        label.setText(data.toString());
    }
}
