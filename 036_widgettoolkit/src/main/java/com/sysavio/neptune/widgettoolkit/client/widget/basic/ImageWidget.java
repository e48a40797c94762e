package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.Image</code>.
 */
public class ImageWidget extends Image implements INeptuneWidget {

    /**
     * Creates an empty image.
     */
    public ImageWidget() {
        super();
        initializeWidget();
    }

    /**
     * Creates an image with the specified url.
     * 
     * @param url the URL of the image to be displayed
     */
    public ImageWidget(String url) {
        super(url);
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
