package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Implements INeptuneWidget as a marker only; it adds no methods.
 */
public class CheckBoxWidget extends CheckBox implements INeptuneWidget  {

    /**
     * Default constructor for sub-classing and other internal reasons.
     */
    public CheckBoxWidget() {
        // All constructors, including the element-based one, route through initializeWidget after
        // super, so common setup belongs there.
        super();
        initializeWidget();
    }

    /**
     * Constructor used to create a checkbox with associated text.
     * 
     * @param label
     *            the checkbox's label
     */
    public CheckBoxWidget(String label) {
        super(label);
        initializeWidget();
    }

	/**
     * Constructor used to create a checkbox with associated text.
     * 
     * @param label
     *            the checkbox's label
     * @param asHTML
     *            {@code true} to treat the specified text as HTML.
     */
    public CheckBoxWidget(String label, boolean asHTML) {
        super(label, asHTML);
        initializeWidget();
    }

	/**
     * Constructor used to create a checkbox using a pre-existing
     * {@code &lt;input type="checkbox"&gt;} element. CheckBox will take
     * ownership of the passed element.
     * 
     * @param element
     *            element to use for the checkbox
     */
    protected CheckBoxWidget(Element element) {
        super(element);
        initializeWidget();
    }

	/**
     * Initialize the widget.
     */
    private void initializeWidget() {

    }

  }
