/*
 * Wraps GWT's DeckPanel, which shows one child at a time, as an INeptuneWidget with an empty
 * initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DeckPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic deck container.
 * 
 */
public class DeckContainer extends DeckPanel implements INeptuneWidget {
	public DeckContainer() {
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
