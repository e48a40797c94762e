package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.user.client.ui.Frame;

/**
 * User interface for <code>IFrame</code>.
 */
public interface IFrameContainer {

	/**
	 * Getter of the iframe element.
	 * 
	 * @return  iframe element
	 */
	IFrameElement getIFrameElement();
	
	/**
	 * Getter of the iframe widget.
	 * 
	 * @return  iframe widget
	 */
	Frame getIFrameWidget();
	
}
