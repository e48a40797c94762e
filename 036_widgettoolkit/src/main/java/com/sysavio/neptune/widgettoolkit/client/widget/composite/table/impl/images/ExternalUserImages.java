/*
 * Exposes a single tick PNG, through a GWT ClientBundle, as the image that marks an external user.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ExternalUserImages extends ClientBundle {
    @ClientBundle.Source("tick.png")
    ImageResource externalUser();
}
