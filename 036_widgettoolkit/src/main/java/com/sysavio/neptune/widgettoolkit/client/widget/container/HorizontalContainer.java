/*
 * Wraps GWT's HorizontalPanel, which lays children out in one row, as an INeptuneWidget with an
 * empty initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic horizontal container.
 * 
 */
public class HorizontalContainer extends HorizontalPanel implements INeptuneWidget {
	public HorizontalContainer() {
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
