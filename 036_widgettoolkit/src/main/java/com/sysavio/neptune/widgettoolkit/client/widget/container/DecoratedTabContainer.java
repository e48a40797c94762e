/*
 * Wraps GWT's DecoratedTabPanel, a tab bar over a deck of pages, as an INeptuneWidget; the
 * constructor calls an empty initialization hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DecoratedTabPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic decorated tab container.
 * 
 */
public class DecoratedTabContainer extends DecoratedTabPanel implements INeptuneWidget {
	public DecoratedTabContainer() {
		initializeWidget();
	}

	private void initializeWidget() {

	}

}
