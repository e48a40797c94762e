/*
 * Supplies the right-to-left image set for the rounded disclosure container, overriding only the
 * closed-state image and inheriting every other image method unchanged.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.ImageBundle;

interface RoundedDisclosureContainerImagesRTL extends RoundedDisclosureContainerImages, ImageBundle {

    /**
     * GWT resolves this file name relative to this package when it generates the bundle.
     */
    @Override
    @Resource("roundedDisclosurePanelClosed_rtl.png")
    public AbstractImagePrototype disclosurePanelClosed();
}
