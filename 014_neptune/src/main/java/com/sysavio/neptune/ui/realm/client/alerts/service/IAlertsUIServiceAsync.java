/*
 * Asynchronous counterpart of IAlertsUIService for GWT RPC: each method takes the same arguments
 * plus an AsyncCallback that receives the result or failure.
 */
package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

public interface IAlertsUIServiceAsync  extends RemoteService 
{
 

    void recover(UiRecoveryItem recoverableItem, AsyncCallback<String> uiAlertItem);

    void recoverAll(List<UiRecoveryItem> allRecoverableAlerts, AsyncCallback<List<String>> uiAlertItem);

    /**
     * The int count from the synchronous method arrives boxed as an Integer.
     */
    public void getUserTaskCounts(final String username,final AsyncCallback<Integer> asyncCallbackCount);

    void getAlertCounts(AsyncCallback<UiAlertCounts> callback);

    void getAlertItems(AsyncCallback<List<UiAlertItem>> callback);

    void getAlertItems(int listIndex, int listSize,
            AsyncCallback<List<UiAlertItem>> callback);


   
}
