package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.RadioButton;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.RadioButton</code>.
 */
public class RadioButtonWidget extends RadioButton implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.RadioButton for details.
	 * 
	 * @param name
	 */
	public RadioButtonWidget(String name) {
		// Radio buttons that share the same name form one group. Selecting one deselects the
		// others.
		super(name);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.RadioButton for details.
	 * 
	 * @param name
	 * @param label
	 */
	public RadioButtonWidget(String name, String label) {
		super(name, label);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.RadioButton for details.
	 * 
	 * @param name
	 * @param label
	 * @param asHtml
	 */
	public RadioButtonWidget(String name, String label, boolean asHtml) {
		// When asHtml is true, the label is set as HTML rather than as plain text.
		super(name, label, asHtml);
		initializeWidget();
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
	
}
