package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Heading of a view: an optional image followed by the heading text.
 */
public class HeaderPanel extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-HeaderPanel";
    private static final String STYLE_LABEL = "nwt-HeaderPanel-label";

    private final SimpleContainer imageContainer;
    private final LabelWidget label;

    /**
     * Creates a header showing the given text and no image.
     * 
     * @param text the heading text
     */
    public HeaderPanel(String text) {
        HorizontalContainer container = new HorizontalContainer();
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        container.setStylePrimaryName(STYLE_NAME);

        imageContainer = new SimpleContainer();
        container.add(imageContainer);

        label = new LabelWidget(text);
        label.setStylePrimaryName(STYLE_LABEL);
        container.add(label);

        initWidget(container);
    }

    /**
     * Shows the given image in front of the text, replacing any earlier image.
     * 
     * @param image the image to show
     */
    public void setImage(Image image) {
        imageContainer.setWidget(image);
    }

    /**
     * Sets the heading text.
     * 
     * @param text the heading text
     */
    public void setLabel(String text) {
        label.setText(text);
    }
}
