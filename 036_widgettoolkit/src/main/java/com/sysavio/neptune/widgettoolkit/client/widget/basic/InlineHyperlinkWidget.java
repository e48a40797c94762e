package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.InlineHyperlink;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Inline counterpart of HyperlinkWidget. Every constructor runs initializeWidget after super, so
 * shared setup applies whichever constructor builds the link.
 */
public class InlineHyperlinkWidget extends InlineHyperlink implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.InlineHyperlink for details.
	 */
	public InlineHyperlinkWidget() {
		super();
		initializeWidget();
	}

	/**
	 * See com.google.gwt.user.client.ui.InlineHyperlink for details.
	 * 
	 * @param text
	 * @param targetHistoryToken
	 */
	public InlineHyperlinkWidget(String text, String targetHistoryToken) {
		super(text, targetHistoryToken);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.InlineHyperlink for details.
	 * 
	 * @param text
	 * @param asHTML
	 * @param targetHistoryToken
	 */
	public InlineHyperlinkWidget(String text, boolean asHTML, String targetHistoryToken) {
		super(text, asHTML, targetHistoryToken);
		initializeWidget();
	}

	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}

}
