package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.DecoratedTabBar;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Widget that is a tab bar that displays DecoratedTabPanel tabs correctly. 
 * 
 * See {@link DecoratedTabBar}.
 */
public class DecoratedTabBarWidget extends DecoratedTabBar implements INeptuneWidget {

	/**
	 * Adds no behaviour to DecoratedTabBar beyond being usable as an INeptuneWidget.
	 */
	public DecoratedTabBarWidget() {
		super();
		
		initializeWidget();
	}
	
	private void initializeWidget() {
	}

}
