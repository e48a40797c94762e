package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.core.client.JavaScriptObject;
import com.gwtext.client.widgets.form.ComboBox;

/**
 * Unlike the other basic widgets, this extends the gwt-ext ComboBox and does not implement
 * INeptuneWidget.
 */
public class BasicComboBoxWidget extends ComboBox {

    /**
     * Default constructor.
     */
    public BasicComboBoxWidget() {
        // Every constructor runs initializeWidget only after super has finished building the
        // ComboBox, so setup there can rely on a fully configured superclass.
        super();
        initializeWidget();
    }

    /**
     * Create combobox with field label
     * (ie. <b>fieldLabel</b><i>combo</i>)
     * 
     * @param fieldLabel
     *            as field label
     */
    public BasicComboBoxWidget(String fieldLabel) {
        super(fieldLabel);
        initializeWidget();
    }

    /**
     * Wrapper for the <tt>new Ext.form.ComboBox(config)</tt> call in JavaScript
     * 
     * @param jsObj
     *            as JavaScriptObject
     */
    public BasicComboBoxWidget(JavaScriptObject jsObj) {
        // The component is built from the supplied JavaScript config object, and initializeWidget
        // still runs afterwards.
        super(jsObj);
        initializeWidget();
    }

    /**
     * Create combobox with field label and name
     * (ie. <b>fieldLabel</b><i>combo</i>)
     * 
     * @param fieldLabel
     *            as field label
     * @param name
     *            as internal widget accessor
     */
    public BasicComboBoxWidget(String fieldLabel, String name) {
        super(fieldLabel, name);
        initializeWidget();
    }

    /**
     * Create combobox with field label, name and width
     * (ie. <b>fieldLabel</b><i>combo</i>)
     * 
     * @param fieldLabel
     *            as field label
     * @param name
     *            as internal widget accessor
     * @param width
     *            as internal width of the widget
     */
    public BasicComboBoxWidget(String fieldLabel, String name, int width) {
        super(fieldLabel, name, width);
        initializeWidget();
    }

    /**
     * Initialize the widget
     */
    private void initializeWidget() {
    }

}
