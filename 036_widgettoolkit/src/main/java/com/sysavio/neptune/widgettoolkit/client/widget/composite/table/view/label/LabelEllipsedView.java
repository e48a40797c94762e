package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

/**
 * A string label that shows at most a given number of characters. A longer value is cut and ends
 * with "...", and the full value is shown as the label's tooltip.
 *
 */
public class LabelEllipsedView extends LabelView<String> {
    private static final String ELLIPSIS = "...";

    /**
     * Set before the value is, because the constructor of the base class already shows the value.
     */
    private int maxLength;

    private String value;

    public LabelEllipsedView(final String value, final int maxLength) {
        super(null);
        this.maxLength = maxLength;
        setViewValue(value);
    }

    /**
     * Returns the full value, not the shortened text.
     */
    @Override
    public String getViewValue() {
        return value;
    }

    /**
     * For example, "administrators" with a maximum of 8 shows "admin..." and has the tooltip
     * "administrators". A null value shows an empty label.
     */
    @Override
    public void setViewValue(final String data) {
        this.value = data;
        String text = data == null ? "" : data;
        if (maxLength > ELLIPSIS.length() && text.length() > maxLength) {
            label.setText(text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS);
            label.setTitle(text);
        } else {
            label.setText(text);
            label.setTitle("");
        }
    }
}
