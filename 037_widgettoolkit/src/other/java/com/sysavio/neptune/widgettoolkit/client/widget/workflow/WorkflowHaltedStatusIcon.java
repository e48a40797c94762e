/*
 * Shows a clickable pause icon only while the server reports the workflow driver as halted. The
 * constructor builds the icon hidden. Each time the widget is attached, onLoad asks the service
 * asynchronously and then shows or hides the icon to match the answer. An optional separator
 * handed in through setSeparator follows the icon's visibility. Clicking the icon sends the
 * browser to the pause/resume-all portal page. The separator only follows the icon if setSeparator
 * is called before the reply arrives.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.workflow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal.IWorkflowHaltedStatusService;
import com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal.IWorkflowHaltedStatusServiceAsync;

import java.util.logging.Logger;

/**
 * Checks for Is Driver halted == true, show the "Workflow Halted"icon.
 */

public class WorkflowHaltedStatusIcon extends Composite implements INeptuneWidget {
    private static final Logger logger = Logger.getLogger("WorkflowHaltedStatusIcon");
    private static final String STYLE_NAME = "nwt-WorkflowHaltedStatusIcon";
    private static final String PAUSE_RESUME_ALL_PAGE = "/portal/#Workflow.Pause%20/%20Resume%20all";
    /**
     * GWT.create supplies the generated client proxy for the remote interface.
     */
    private final IWorkflowHaltedStatusServiceAsync service = (IWorkflowHaltedStatusServiceAsync) GWT
            .create(IWorkflowHaltedStatusService.class);
    private final HTMLWidget icon = new HTMLWidget();
    /**
     * Optional widget whose visibility follows the icon; while null, only the icon changes.
     */
    private HTMLWidget separator;
    
    /**
     * Creates a new {@link com.sysavio.neptune.widgettoolkit.client.widget.workflow.WorkflowHaltedStatusIcon} instance.
     */
    public WorkflowHaltedStatusIcon() {
        icon.setHTML("<img src=\"neptune_framework/images/icon_pauseall.png\""
                   + " title=\"Workflow Component Paused.\""
                   + " style=\"width: 24px; height: 24px; vertical-align: middle\""
                   + " /> ");
        icon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Leaves the current page for the portal's pause/resume-all page.
                Window.Location.assign(PAUSE_RESUME_ALL_PAGE);
            }
        });
        // Starts hidden, so the icon appears only after a successful reply of true.
        icon.setVisible(false);
        
        initWidget(icon);        
        addStyleName(STYLE_NAME);
    }


    /**
     * Runs on every attach, so detaching and re-attaching the widget fetches the status again.
     */
    protected void onLoad() {
        service.getWorkflowHaltedStatus(new NeptuneAsyncCallback<Boolean>() {
            public void onNeptuneFailure(Throwable caught) {
                // On failure the visibility is left unchanged, so a freshly built icon stays
                // hidden.
                logger.severe("Fail to get workflow halted status from server:" + caught.getMessage());
            }

            public void onNeptuneSuccess(Boolean isHalted) {
                // Both shows and hides, so a halt that has been cleared hides the icon on the next
                // load.
                icon.setVisible(isHalted);
                
                if (separator != null) {
                    separator.setVisible(isHalted);
                }
            }
        });
}


    public void setSeparator(HTMLWidget separator) {
        this.separator = separator;
        
    }
}
