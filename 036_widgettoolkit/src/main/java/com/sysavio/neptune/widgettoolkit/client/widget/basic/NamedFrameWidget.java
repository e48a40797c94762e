package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.NamedFrame;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.NamedFrame</code>.
 */
public class NamedFrameWidget extends NamedFrame implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.NamedFrame for details.
	 * 
	 * @param name
	 */
	public NamedFrameWidget(String name) {
		// Links and forms can target this frame by the given name.
		super(name);
		initializeWidget(); 
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
}
