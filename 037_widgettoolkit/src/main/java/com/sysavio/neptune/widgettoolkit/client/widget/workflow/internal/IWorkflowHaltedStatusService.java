/*
 * Declares the GWT remote procedure call through which the browser asks the server whether the
 * workflow driver is halted, at the annotated relative path.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.workflow.internal;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Read Halted Status value from Workflow Application Config Parameter
 */

@RemoteServiceRelativePath("service/neptune/IWorkflowHaltedStatusService")
public interface IWorkflowHaltedStatusService extends RemoteService {
    /**
     * Returns the halted flag; server-side problems reach the caller as NeptuneException.
     */
    Boolean getWorkflowHaltedStatus()throws NeptuneException;
}
