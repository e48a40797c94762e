/*
 * Wraps GWT's DecoratorPanel, which draws a decorative border around one child, as an
 * INeptuneWidget with an empty initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DecoratorPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic decorator container.
 * 
 */
public class DecoratorContainer extends DecoratorPanel implements INeptuneWidget {
	public DecoratorContainer() {
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
