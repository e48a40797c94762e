/*
 * Wraps GWT's DecoratedStackPanel, a vertical stack of headed sections showing one at a time, as
 * an INeptuneWidget with an empty hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DecoratedStackPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic decorated stack container.
 * 
 */
public class DecoratedStackContainer extends DecoratedStackPanel implements INeptuneWidget {
	public DecoratedStackContainer() {
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
