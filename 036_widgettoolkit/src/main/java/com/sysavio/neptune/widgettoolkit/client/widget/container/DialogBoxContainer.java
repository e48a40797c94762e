/*
 * Wraps GWT's DialogBox, a captioned popup, as an INeptuneWidget; each constructor forwards its
 * flags, then runs the empty initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DialogBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic dialog box container.
 * 
 */
public class DialogBoxContainer extends DialogBox implements INeptuneWidget {
	public DialogBoxContainer() {
		initializeWidget();
	}

	public DialogBoxContainer(boolean autoHide) {
		super(autoHide);
		initializeWidget();
	}

	/**
	 * modal blocks events to other widgets while the dialog shows.
	 */
	public DialogBoxContainer(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		initializeWidget();
	}

	private void initializeWidget() {

	}
}
