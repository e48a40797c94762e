package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

import org.cobogw.gwt.user.client.ui.RoundedPanel;

/**
 * This class wraps the cobogw Rounded corner panel in order to keep the overall API consistent
 */
public class RoundedCornerContainer extends RoundedPanel implements INeptuneWidget {
    public RoundedCornerContainer() {
        super();
        initializeWidget();
    }

    /**
     * corners and cornerHeight go straight to RoundedPanel unchanged.
     */
    public RoundedCornerContainer(final int corners, final int cornerHeight) {
        super(corners, cornerHeight);
    }

    private void initializeWidget() {

    }
}
