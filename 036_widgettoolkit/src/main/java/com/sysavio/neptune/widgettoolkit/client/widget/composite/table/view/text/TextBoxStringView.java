/*
 * Edits a String in a text box, passing the text through unchanged in both directions.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.text;

/**
 * A textbox string view for simple string data.
 *
 */
public class TextBoxStringView extends TextBoxView<String> {
    public TextBoxStringView(final String value, final boolean isReadOnly) {
        super(value, isReadOnly);
    }

    public TextBoxStringView(final String value) {
        this(value, false);
    }

    /**
     * Starts empty and editable.
     */
    public TextBoxStringView() {
        this("", false);
    }

    /**
     * Returns the box text as is, empty when nothing is typed.
     */
    @Override
    public String getViewValue() {
        return textWidget.getText();
    }

    @Override
    public void setViewValue(final String data) {
        textWidget.setText(data);
    }
}
