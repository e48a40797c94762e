/*
 * Edits an Integer in a text box, writing it with toString and reading it back by parsing the
 * typed text.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.text;

/**
 * A Textbox view of integers.
 *
 */
public class TextBoxIntegerView extends TextBoxView<Integer> {
    public TextBoxIntegerView(final Integer value, final boolean isReadOnly) {
        super(value, isReadOnly);
    }

    public TextBoxIntegerView(final Integer value) {
        this(value, false);
    }

    /**
     * Starts at 0 and editable.
     */
    public TextBoxIntegerView() {
        this(0, false);
    }

    /**
     * Empty or non-numeric input throws NumberFormatException.
     */
    @Override
    public Integer getViewValue() {
        return Integer.parseInt(textWidget.getText());
    }

    @Override
    public void setViewValue(final Integer data) {
        textWidget.setText(data.toString());
    }
}
