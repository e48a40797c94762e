/*
 * Right-to-left image set for rounded disclosure panels, where only the closed image differs from
 * the parent bundle.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.ImageBundle;

interface DisclosurePanelImagesRTL extends RoundedDisclosurePanelImages {

	/**
	 * Replaces the parent's closed image, while the open image is inherited unchanged.
	 */
	@ImageBundle.Resource("roundedDisclosurePanelClosed_rtl.png")
	public AbstractImagePrototype disclosurePanelClosed();

}
