package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Hyperlink;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.Hyperlink</code>.
 */
public class HyperlinkWidget extends Hyperlink implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.Hyperlink for details.
	 */
	public HyperlinkWidget() {
		super();
		// Each constructor calls initializeWidget only after super, so shared setup sees the
		// finished Hyperlink element. A new constructor must do the same.
		initializeWidget(); 
	}
	
	/**
	 * See com.google.gwt.user.client.ui.Hyperlink for details.
	 * 
	 * @param text
	 * @param targetHistoryToken
	 */
	public HyperlinkWidget(String text, String targetHistoryToken) {
		super(text, targetHistoryToken);
		initializeWidget(); 
	}
	
	/**
	 * See com.google.gwt.user.client.ui.Hyperlink for details.
	 * 
	 * @param text
	 * @param asHTML
	 * @param targetHistoryToken
	 */
	public HyperlinkWidget(String text, boolean asHTML, String targetHistoryToken) {
		super(text, asHTML, targetHistoryToken);
		initializeWidget(); 
	}
	
	/**
	 * Constructor with element argument.
	 * 
	 * @param element
	 */
	protected HyperlinkWidget(Element element) {
		// Subclasses supply their own root element here. Shared setup still runs after super, so
		// it works on that element.
		super(element);
		initializeWidget(); 
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
	
}
