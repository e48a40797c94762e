/*
 * Provides the ascending and descending sort indicator icons as GWT ClientBundle image resources,
 * loaded from the named PNG files.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface SortFeatureImages extends ClientBundle {
	@ClientBundle.Source("icon_sorting_asc.png")
	ImageResource ascending();

	@ClientBundle.Source("icon_sorting_desc.png")
	ImageResource descending();
}
