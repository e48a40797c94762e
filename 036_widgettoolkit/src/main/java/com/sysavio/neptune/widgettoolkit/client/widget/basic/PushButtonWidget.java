package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.PushButton;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.PushButton</code>.
 */
public class PushButtonWidget extends PushButton implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 */
	public PushButtonWidget() {
		// Every constructor calls initializeWidget after super, so shared setup always sees a
		// fully built button. Keep this order in new constructors.
		super();
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upText
	 */
	public PushButtonWidget(String upText) {
		super(upText);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upText
	 * @param downText
	 */
	public PushButtonWidget(String upText, String downText) {
		// downText is shown while the button is held down. upText is shown otherwise.
		super(upText, downText);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upImage
	 */
	public PushButtonWidget(ImageWidget upImage) {
		// Image constructors take ImageWidget, so only toolkit image widgets fit here.
		super(upImage);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upImage
	 * @param downImage
	 */
	public PushButtonWidget(ImageWidget upImage, ImageWidget downImage) {
		super(upImage, downImage);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upText
	 * @param handler
	 */
	public PushButtonWidget(String upText, ClickHandler handler) {
		// The handler is registered inside the super call, so it is already active when
		// initializeWidget runs.
		super(upText, handler);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upText
	 * @param downText
	 * @param handler
	 */
	public PushButtonWidget(String upText, String downText, ClickHandler handler) {
		super(upText, downText, handler);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upImage
	 * @param handler
	 */
	public PushButtonWidget(ImageWidget upImage, ClickHandler handler) {
		super(upImage, handler);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.PushButton for details.
	 * 
	 * @param upImage
	 * @param downImage
	 * @param handler
	 */
	public PushButtonWidget(ImageWidget upImage, ImageWidget downImage, 
			ClickHandler handler) {
		super(upImage, downImage, handler);
		initializeWidget();
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
	
}
