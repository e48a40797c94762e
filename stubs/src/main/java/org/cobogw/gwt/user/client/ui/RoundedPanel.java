package org.cobogw.gwt.user.client.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Stand-in for the cobogw (org.cobogw) class of the same name, which no registry serves: a panel
 * holding one widget whose chosen corners are rounded, drawn with the CSS border radius.
 */
public class RoundedPanel extends SimplePanel {

    public static final int TOPLEFT = 1;
    public static final int TOPRIGHT = 2;
    public static final int BOTTOMLEFT = 4;
    public static final int BOTTOMRIGHT = 8;
    public static final int ALL = TOPLEFT | TOPRIGHT | BOTTOMLEFT | BOTTOMRIGHT;

    private static final int DEFAULT_CORNER_HEIGHT = 2;
    private static final String STYLE_NAME = "cbg-RP";

    /**
     * Rounds all corners with the default corner height.
     */
    public RoundedPanel() {
        this(ALL, DEFAULT_CORNER_HEIGHT);
    }

    /**
     * @param corners the corners to round, as a combination of the corner constants
     * @param cornerHeight the radius of the rounded corners, in pixels
     */
    public RoundedPanel(int corners, int cornerHeight) {
        setStyleName(STYLE_NAME);
        Style style = getElement().getStyle();
        String radius = cornerHeight + "px";
        style.setProperty("borderTopLeftRadius", (corners & TOPLEFT) != 0 ? radius : "0");
        style.setProperty("borderTopRightRadius", (corners & TOPRIGHT) != 0 ? radius : "0");
        style.setProperty("borderBottomLeftRadius", (corners & BOTTOMLEFT) != 0 ? radius : "0");
        style.setProperty("borderBottomRightRadius", (corners & BOTTOMRIGHT) != 0 ? radius : "0");
    }
}
