/*
 * Declares the asynchronous client counterpart of the alerts RPC service. Each method mirrors a
 * synchronous one but returns void and delivers its result, or a failure, through the trailing
 * AsyncCallback. Calls return immediately, so callers must use the data only inside the callback.
 * The ranged getAlertItems takes the same start and end indexes as its synchronous twin.
 */
package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

public interface IAlertsUIServiceAsync extends RemoteService {
	
	/**
	 * Async counterpart
	 * @see com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService#getAlertCounts()
	 */
	void getAlertCounts(AsyncCallback<UiAlertCounts> callback);
	
	/**
	 * Async counterpart
	 * @see com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService#getAlertItems()
	 */
	void getAlertItems(AsyncCallback<List<UiAlertItem>> callback);
	
	/**
	 * Async counterpart
	 * @see com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService#getAlertItems(int, int)
	 */
	void getAlertItems(int startIndex, int endIndex, AsyncCallback<List<UiAlertItem>> callback);
	
	/**
	 * Async counterpart
	 * @see com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService#recover(com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItem)
	 */
	void recover(UiRecoveryItem recoveryItem, AsyncCallback<String> callback);
	
	/**
	 * Async counterpart
	 * @see com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService#recoverAll(java.util.List)
	 */
	void recoverAll(List<UiRecoveryItem> recoveryItems, AsyncCallback<List<String>> callback);
	
}
