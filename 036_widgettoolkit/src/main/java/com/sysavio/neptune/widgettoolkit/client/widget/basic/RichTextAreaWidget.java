package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.RichTextArea;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.RichTextArea</code>.
 */
public class RichTextAreaWidget extends RichTextArea implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.RichTextArea for details.
	 */
	public RichTextAreaWidget() {
		// Shared setup runs after super, so the underlying editing area already exists.
		super();
		initializeWidget();
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}

}
