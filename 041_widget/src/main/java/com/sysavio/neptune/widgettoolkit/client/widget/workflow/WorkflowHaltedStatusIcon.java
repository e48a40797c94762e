package com.sysavio.neptune.widgettoolkit.client.widget.workflow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal.IWorkflowHaltedStatusService;
import com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal.IWorkflowHaltedStatusServiceAsync;

import java.util.logging.Logger;

/**
 * An icon that is visible only while workflows are halted. Upon click, the
 * pause / resume all page is opened.
 */
public class WorkflowHaltedStatusIcon extends Composite implements INeptuneWidget {
    private static final Logger logger = Logger.getLogger("WorkflowHaltedStatusIcon");

    /** style name assigned to this widget. */
    private static final String STYLE_NAME = "nwt-WorkflowHaltedStatusIcon";

    /** location of the pause / resume all page. */
    private static final String PAUSE_RESUME_ALL_PAGE = "/portal/#Workflow.Pause%20/%20Resume%20all";

    /** this is used to make RPCs to check workflow halt status. */
    private final IWorkflowHaltedStatusServiceAsync service =
            (IWorkflowHaltedStatusServiceAsync)GWT.create(IWorkflowHaltedStatusService.class);

    private final HTMLWidget icon;

    /**
     * Optional UI element whose visibility follows the icon's, e.g. the
     * separator next to the pause icon.
     */
    private HTMLWidget separator;

    public WorkflowHaltedStatusIcon() {
        super();

        icon = new HTMLWidget();
        icon.setHTML("<img src='neptune_framework/images/icon_pauseall.png' title='Workflow Component Paused.' style='width: 20px; height: 20px; vertical-align: middle; cursor: pointer' /> ");
        icon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Navigates the whole browser window to the pause / resume page, leaving the
                // current page.
                Window.Location.assign(PAUSE_RESUME_ALL_PAGE);
            }
        });
        // Hidden until a status check reports that workflows are halted.
        icon.setVisible(false);

        this.initWidget(icon);
        // The style name is added after initWidget because a Composite has no element until its
        // widget is set.
        this.addStyleName(STYLE_NAME);
    }

    /**
     * The status is fetched again each time the widget is attached, so re-adding it to the page
     * refreshes the icon.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        updateStatus();
    }

    /**
     * Check workflow halted status. The pause all icon is visible only when the workflows have
     * been halted. Does nothing if the user lacks the work order view permission.
     */
    public void updateStatus() {

        // Without the permission no request is made, and the icon keeps its current visibility. It
        // stays hidden unless an earlier check showed it.
        if (!ClientAuthorizationManager.isAuthorized("WorkOrderManagement_View")) {
            return;
        }

        service.getWorkflowHaltedStatus(new NeptuneAsyncCallback<Boolean>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // A failed check only logs, and the icon and separator keep their previous
                // visibility.
                logger.severe("Fail to get workflow halted status from server:" + caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Boolean result) {
                boolean isHalted = result;

                // The separator, when set, is shown and hidden together with the icon.
                icon.setVisible(isHalted);
                if (separator != null) {
                    separator.setVisible(isHalted);
                }
            }
        });
    }

    /**
     * Set separator between pause icon, and other UI elements.
     *  @param separator the separator that is around the pause icon.
     */
    public void setSeparator(HTMLWidget separator) {
        this.separator = separator;
        // The separator starts hidden like the icon and is shown only when a later check reports a
        // halt. A null separator is not accepted here.
        separator.setVisible(false);
    }
}
