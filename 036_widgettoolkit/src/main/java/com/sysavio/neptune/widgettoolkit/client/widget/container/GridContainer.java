/*
 * Wraps GWT's Grid, a fixed-size table, as an INeptuneWidget; both constructors call the empty
 * initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.Grid;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic grid container.
 * 
 */
public class GridContainer extends Grid implements INeptuneWidget {
	public GridContainer() {
		initializeWidget();
	}
	
	/**
	 * Sizes the grid up front to rows by columns.
	 */
	public GridContainer(int rows, int columns) {
		super(rows, columns);
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
