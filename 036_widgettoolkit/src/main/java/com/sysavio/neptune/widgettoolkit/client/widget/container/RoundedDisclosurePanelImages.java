package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.DisclosurePanelImages;
import com.google.gwt.user.client.ui.ImageBundle;

/**
 * Locate the prototype images to override.
 */

public interface RoundedDisclosurePanelImages extends DisclosurePanelImages {

	/**
	 * Prototype for the open image.
	 */
	@ImageBundle.Resource("roundedDisclosurePanelOpen.png")
	AbstractImagePrototype disclosurePanelOpen();

	/**
	 * Protoype for the close image.
	 */
	@ImageBundle.Resource("roundedDisclosurePanelClosed.png")
	AbstractImagePrototype disclosurePanelClosed();

}
