package com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Read Halted Status value from Workflow Application Config Parameter
 */
public interface IWorkflowHaltedStatusServiceAsync extends RemoteService {
    /**
     * The callback receives the server's value, and server errors arrive as a failure.
     */
    void getWorkflowHaltedStatus(AsyncCallback<Boolean> callback);
}
