package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DockPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic dock container.
 * 
 * @deprecated Do not use this for now.
 * 
 */
@Deprecated
public class DockContainer extends DockPanel implements INeptuneWidget {
	public DockContainer() {		
		initializeWidget();
	}
	
	/**
	 * Shared setup for this dock container goes in initializeWidget.
	 */
	private void initializeWidget() {
		
	}
}
