/*
 * Wraps GWT's FlexTable, which grows cells on demand, as an INeptuneWidget with an empty
 * initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic flex table container.
 * 
 */
public class FlexTableContainer extends FlexTable implements INeptuneWidget {
	public FlexTableContainer() {
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
