/*
 * Supplies the open and closed disclosure icons as GWT ClientBundle images.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface RoundedDisclosureContainerImages extends ClientBundle {
	@ClientBundle.Source("parent-expand-normalState.png")
	ImageResource disclosurePanelOpen();

	/**
	 * flipRtl mirrors this image in right-to-left locales; the open image stays unflipped.
	 */
	@ClientBundle.Source("parent-collapse-normalState.png")
	@ImageResource.ImageOptions(flipRtl = true)
	ImageResource disclosurePanelClosed();
}
