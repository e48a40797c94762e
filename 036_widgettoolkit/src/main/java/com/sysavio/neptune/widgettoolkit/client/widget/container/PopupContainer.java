/*
 * Wraps GWT's PopupPanel as an INeptuneWidget; each constructor forwards its flags, then runs the
 * empty initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic popup container.
 * 
 */
public class PopupContainer extends PopupPanel implements INeptuneWidget {
	public PopupContainer() {
		initializeWidget();
	}

	/**
	 * autoHide closes the popup on a click outside it.
	 */
	public PopupContainer(boolean autoHide) {
		super(autoHide);
		initializeWidget();
	}

	public PopupContainer(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		initializeWidget();
	}

	private void initializeWidget() {
		
	}
}
