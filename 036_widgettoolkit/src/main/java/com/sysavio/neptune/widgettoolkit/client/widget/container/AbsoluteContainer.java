/*
 * Wraps GWT's AbsolutePanel as an INeptuneWidget; both constructors end by calling the empty
 * initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic absolute position container.
 * 
 */
public class AbsoluteContainer extends AbsolutePanel implements INeptuneWidget {
	public AbsoluteContainer() {
		initializeWidget();
	}

	/**
	 * Lets subclasses base the panel on a supplied element.
	 */
	protected AbsoluteContainer(Element elem) {
		super(elem);
		initializeWidget();
	}

	private void initializeWidget() {

	}
}
