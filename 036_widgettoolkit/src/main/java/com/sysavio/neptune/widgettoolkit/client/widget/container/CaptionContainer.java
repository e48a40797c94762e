/*
 * Wraps GWT's CaptionPanel as an INeptuneWidget; each constructor hands its caption to the panel,
 * then calls the empty initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.CaptionPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic caption container.
 * 
 */
public class CaptionContainer extends CaptionPanel implements INeptuneWidget {
	public CaptionContainer() {
		initializeWidget();
	}

	public CaptionContainer(String captionText) {
		super(captionText);
		initializeWidget();
	}

	/**
	 * asHTML true renders the caption as HTML, not plain text.
	 */
	public CaptionContainer(String caption, boolean asHTML) {
		super(caption, asHTML);
		initializeWidget();
	}

	private void initializeWidget() {

	}
}
