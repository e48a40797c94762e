package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.MenuBar;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.MenuBar</code>.
 */
public class MenuBarWidget extends MenuBar implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.MenuBar for details.
	 */
	public MenuBarWidget() {
		super();
		// Shared setup runs after super, once the menu bar's element and orientation exist. New
		// constructors should follow the same order.
		initializeWidget(); 
	}

	/**
	 * See com.google.gwt.user.client.ui.MenuBar for details.
	 * 
	 * @param vertical
	 */
	public MenuBarWidget(boolean vertical) {
		// When vertical is true, items are stacked top to bottom. When false, the bar is
		// horizontal.
		super(vertical);
		initializeWidget(); 
	}
	
	/**
	 * See com.google.gwt.user.client.ui.MenuBar for details.
	 * 
	 * @param resources
	 */
	public MenuBarWidget(MenuBar.Resources resources) {
		super(resources);
	}
	
	/**
	 * See com.google.gwt.user.client.ui.MenuBar for details.
	 * 
	 * @param vertical
	 * @param resources
	 */
	public MenuBarWidget(boolean vertical, MenuBar.Resources resources) {
		super(vertical, resources);
		initializeWidget(); 
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
}
