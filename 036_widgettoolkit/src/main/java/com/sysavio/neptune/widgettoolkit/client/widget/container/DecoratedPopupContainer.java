/*
 * Wraps GWT's DecoratedPopupPanel as an INeptuneWidget; each constructor forwards its flags, then
 * runs the empty initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic decorated popup (inherited border around popup) container.
 * 
 */
public class DecoratedPopupContainer extends DecoratedPopupPanel implements INeptuneWidget {
	public DecoratedPopupContainer() {
		initializeWidget();
	}

	public DecoratedPopupContainer(boolean autoHide) {
		super(autoHide);
		initializeWidget();
	}

	/**
	 * autoHide closes the popup on an outside click; modal blocks events to other widgets while it
	 * shows.
	 */
	public DecoratedPopupContainer(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		initializeWidget();
	}

	private void initializeWidget() {

	}
}
