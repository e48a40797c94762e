/*
 * Bundles the expand and collapse PNG icons as GWT ClientBundle image resources, each accessor
 * tied to its file by Source.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ExpandingFeatureImages extends ClientBundle {
    @ClientBundle.Source("expand.png")
    ImageResource expand();

    @ClientBundle.Source("collapse.png")
    ImageResource collapse();
}
