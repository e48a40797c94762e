package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasDocumentAttachHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasDocumentDetachHandlers;

/**
 * A portlet a component contributes to the home portal. It shows its display name as title above
 * the widgets added to it. The portal fires a {@link DocumentAttachEvent} on it when it is shown
 * and a {@link DocumentDetachEvent} when it is taken away, so a portlet can start and stop its
 * work accordingly.
 */
public class Portlet extends com.gwtext.client.widgets.portal.Portlet
        implements HasDocumentAttachHandlers, HasDocumentDetachHandlers, INeptuneWidget {

    private static final String STYLE_NAME = "nwt-Portlet";

    private final String portletId;
    private final String displayName;

    /**
     * @param portletId the identifier of the portlet, unique within its component; used in
     *            anchors and saved layouts
     * @param displayName the title of the portlet
     */
    public Portlet(String portletId, String displayName) {
        super(displayName);
        this.portletId = portletId;
        this.displayName = displayName;
        addStyleName(STYLE_NAME);
    }

    public String getPortletId() {
        return portletId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public HandlerRegistration addDocumentAttachHandler(DocumentAttachHandler handler) {
        return addHandler(handler, DocumentAttachEvent.getType());
    }

    @Override
    public HandlerRegistration addDocumentDetachHandler(DocumentDetachHandler handler) {
        return addHandler(handler, DocumentDetachEvent.getType());
    }
}
