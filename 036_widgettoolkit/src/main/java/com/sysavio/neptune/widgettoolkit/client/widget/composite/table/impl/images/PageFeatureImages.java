/*
 * Supplies the pagination arrow icons as a GWT ClientBundle, with one enabled and one disabled
 * image for each of first, previous, next and last page. Callers pick the enabled or disabled
 * accessor to match the button's state. Accessors are looked up by name, so their order here
 * carries no meaning.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface PageFeatureImages extends ClientBundle {
    @ClientBundle.Source("pagination-double-left-arrow.png")
    ImageResource firstPageEnabled();

    @ClientBundle.Source("pagination-double-right-arrow.png")
    ImageResource lastPageEnabled();

    @ClientBundle.Source("pagination-double-left-arrow-disabled.png")
    ImageResource firstPageDisabled();

    @ClientBundle.Source("pagination-left-arrow-disabled.png")
    ImageResource previousPageDisabled();

    @ClientBundle.Source("pagination-right-arrow-disabled.png")
    ImageResource nextPageDisabled();

    @ClientBundle.Source("pagination-double-right-arrow-disabled.png")
    ImageResource lastPageDisabled();

    @ClientBundle.Source("pagination-left-arrow.png")
    ImageResource previousPageEnabled();

    @ClientBundle.Source("pagination-right-arrow.png")
    ImageResource nextPageEnabled();
}
