package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.TabBar;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.TabBar</code>.
 */
public class TabBarWidget extends TabBar implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.TabBar for details.
	 */
	public TabBarWidget() {
		// Shared setup runs after super, once the tab bar's element exists.
		super();
		initializeWidget();
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}

}
