package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.LazyPanel;

/**
 * Class used for lazy container creation.
 * 
 * Override (or more likely instantiate anonymously) the createWidget method
 * instead of explicitly calling "new" or "create".
 * 
 * 
 */
public abstract class LazyContainer extends LazyPanel {
	public LazyContainer() {
		initialize();
	}

	private void initialize() {

	}
}
