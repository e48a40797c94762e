package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ToggleButton;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.ToggleButton</code>.
 */
public class ToggleButtonWidget extends ToggleButton implements INeptuneWidget { 

	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 */
	public ToggleButtonWidget() {
		// Each constructor calls initializeWidget after super. New constructors must keep that
		// order so shared setup sees a complete button.
		super();
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upText
	 */
	public ToggleButtonWidget(String upText) {
		super(upText);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upText
	 * @param downText
	 */
	public ToggleButtonWidget(String upText, String downText) {
		super(upText, downText);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upImage
	 */
	public ToggleButtonWidget(Image upImage) {
		// Unlike PushButtonWidget, this takes a plain GWT Image, not ImageWidget.
		super(upImage);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upImage
	 * @param downImage
	 */
	public ToggleButtonWidget(Image upImage, Image downImage) {
		// downImage is shown while the button is toggled down. upImage is shown otherwise.
		super(upImage, downImage);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upText
	 * @param handler
	 */
	public ToggleButtonWidget(String upText, ClickHandler handler) {
		// The handler is added inside the super call and is already registered before
		// initializeWidget runs.
		super(upText, handler);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upImage
	 * @param handler
	 */
	public ToggleButtonWidget(Image upImage, ClickHandler handler) {
		super(upImage, handler);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.ToggleButton for details.
	 * 
	 * @param upImage
	 * @param downImage
	 * @param handler
	 */
	public ToggleButtonWidget(Image upImage, Image downImage, ClickHandler handler) {
		super(upImage, downImage, handler);
		initializeWidget();
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
}
