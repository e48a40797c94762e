/*
 * Wraps GWT's HTMLPanel as an INeptuneWidget; its only constructor builds the panel from an HTML
 * string, then calls an empty hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.HTMLPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic HTML container.
 * 
 */
public class HTMLContainer extends HTMLPanel implements INeptuneWidget {
	public HTMLContainer(String html) {
		super(html);
		initializeWidget();
	}
	
	private void initializeWidget() {
		
	}
}
