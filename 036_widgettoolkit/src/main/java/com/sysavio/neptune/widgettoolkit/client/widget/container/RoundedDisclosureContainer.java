package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

/**
 * A disclosure container whose header is the given widget, preceded by an open or closed arrow
 * from {@link RoundedDisclosureContainerImages}. Clicking the header opens or closes the content.
 */
public class RoundedDisclosureContainer extends DisclosureContainer {

    private static final String STYLE_NAME = "nwt-RoundedDisclosureContainer";
    private static final String STYLE_HEADER = "nwt-RoundedDisclosureContainer-header";

    private final RoundedDisclosureContainerImages images = GWT.create(RoundedDisclosureContainerImages.class);
    private final Image arrow;

    /**
     * @param header the widget shown in the header next to the arrow
     */
    public RoundedDisclosureContainer(Widget header) {
        super();
        addStyleName(STYLE_NAME);

        arrow = new Image(images.disclosurePanelClosed());
        HorizontalContainer headerContainer = new HorizontalContainer();
        headerContainer.setStylePrimaryName(STYLE_HEADER);
        headerContainer.setWidth("100%");
        headerContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        headerContainer.add(arrow);
        headerContainer.add(header);
        headerContainer.setCellWidth(header, "100%");
        setHeader(headerContainer);

        addOpenHandler(new OpenHandler<DisclosureContainer>() {
            @Override
            public void onOpen(OpenEvent<DisclosureContainer> event) {
                arrow.setResource(images.disclosurePanelOpen());
            }
        });
        addCloseHandler(new CloseHandler<DisclosureContainer>() {
            @Override
            public void onClose(CloseEvent<DisclosureContainer> event) {
                arrow.setResource(images.disclosurePanelClosed());
            }
        });
    }

    /**
     * Opens or closes the content, updating the arrow even when no event is fired.
     */
    @Override
    public void setOpen(boolean isOpen) {
        super.setOpen(isOpen);
        arrow.setResource(isOpen ? images.disclosurePanelOpen() : images.disclosurePanelClosed());
    }
}
