package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

/**
 * A string data type for the labelView.
 *
 */
public class LabelStringView extends LabelView<String> {
    public LabelStringView(final String value) {
        super(value);
    }

    @Override
    public String getViewValue() {
        return label.getText();
    }

    /**
     * A null value shows an empty label.
     */
    @Override
    public void setViewValue(final String data) {
        label.setText(data == null ? "" : data);
    }
}
