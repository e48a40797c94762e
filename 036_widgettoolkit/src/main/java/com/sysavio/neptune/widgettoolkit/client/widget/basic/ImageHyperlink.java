package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;

/**
 * Hyperlink that displays an image inside its anchor.
 */
public class ImageHyperlink extends Hyperlink {

	/**
	 * The image element goes inside the anchor, the first child of the root, so a click on the
	 * image follows the history token.
	 */
	public ImageHyperlink(Image img, String targetHistoryToken) {
		super();
		
		// Attach the image to the anchor tag.
		DOM.appendChild(DOM.getFirstChild(getElement()), img.getElement());

		setTargetHistoryToken(targetHistoryToken);
		
		// Remove the click and mouse event bits from the image so that
		// the hyperlink itself receives and handles those events.
		img.unsinkEvents(Event.ONCLICK | Event.MOUSEEVENTS);
		sinkEvents(Event.ONCLICK | Event.MOUSEEVENTS);
	}
	
}
