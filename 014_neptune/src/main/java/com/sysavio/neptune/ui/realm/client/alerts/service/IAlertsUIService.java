package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * GWT resolves this path against the module base URL, so the server servlet must be mapped at it.
 * IAlertsUIServiceAsync must declare each method here with the same arguments plus a trailing
 * AsyncCallback, or GWT cannot pair the two interfaces.
 */
@RemoteServiceRelativePath("service/realm/IAlertsUIService")
public interface IAlertsUIService extends RemoteService 
{

    /**
     * get all counts of all alerts with highest severity registered so far
     * @throws NeptuneException
     */
    UiAlertCounts getAlertCounts() throws NeptuneException;   
   
    /**
     * get details of all alerts with highest severity registered so far
     * @throws NeptuneException
     */
    List<UiAlertItem> getAlertItems() throws NeptuneException;   
   
    /**
     * get details of alerts with highest severity registered so far for a given list/page
     * @throws NeptuneException
     */
    List<UiAlertItem> getAlertItems(final int listIndex, final int listSize) throws NeptuneException;

    /**
     * recover an action item
     * @throws NeptuneException
     */
    public String recover(UiRecoveryItem recoverableItem) throws NeptuneException;
    
    /**
     * recover all given action items
     * @throws NeptuneException
     */
    public List<String> recoverAll(List<UiRecoveryItem> allRecoverableItems) throws NeptuneException;
    
    /**
     * get the number of user tasks for the given user
     */
    public int getUserTaskCounts(final String username);

}
