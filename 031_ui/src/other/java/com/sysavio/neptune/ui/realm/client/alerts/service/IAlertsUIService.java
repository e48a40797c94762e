package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The relative path is resolved against the GWT module base URL, so the server-side servlet must
 * be mapped to this path. Every declared exception and return type must be serializable by GWT
 * RPC.
 */
@RemoteServiceRelativePath("service/realm/IAlertsUIService")
public interface IAlertsUIService extends RemoteService {
	
	/**
	 * Gets the alert counts
	 * @return
	 * @throws NeptuneException
	 */
	UiAlertCounts getAlertCounts() throws NeptuneException;
	
	/**
	 * Gets the list of alert items
	 * @param startIndex
	 * @param endIndex
	 * @return List<UiAlertItem>
	 * @throws NeptuneException
	 */
	List<UiAlertItem> getAlertItems(int startIndex, int endIndex) throws NeptuneException;
	
	/**
	 * Gets the list of alert items
	 * @return
	 * @throws NeptuneException
	 */
	List<UiAlertItem> getAlertItems() throws NeptuneException;
	
	/**
	 * Recovers the item
	 * @param recoveryItem
	 * @throws NeptuneException
	 */
	String recover(UiRecoveryItem recoveryItem) throws NeptuneException;
	
	/**
	 * Recovers all the items
	 * @param recoveryItems
	 * @return
	 * @throws NeptuneException
	 */
	List<String> recoverAll(List<UiRecoveryItem> recoveryItems) throws NeptuneException;
	
}
