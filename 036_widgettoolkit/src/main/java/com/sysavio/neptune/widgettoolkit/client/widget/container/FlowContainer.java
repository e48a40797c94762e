/*
 * Wraps GWT's FlowPanel, which lays children out in normal document flow, as an INeptuneWidget
 * with an empty initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.FlowPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic flow container.
 * 
 */
public class FlowContainer extends FlowPanel implements INeptuneWidget {
	public FlowContainer() {
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
