package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.List;

/**
 * One alert as shown in the action items table.
 */
public class UiAlertItem implements IsSerializable {

	/**
	 * Time the alert was raised; the sort order of the table uses it.
	 */
	private Date timeStamp;
	/**
	 * The time stamp formatted on the server with the global date format.
	 */
	private String displayDate;
	/**
	 * The object the alert is about; also the key of the alert in the table.
	 */
	private String itemName;
	private String itemType;
	/**
	 * Name of the severity, e.g. "Error".
	 */
	private String severity;
	private String message;
	private String detailedMessage;
	private List<UiRecoveryItem> recoveryOptions;

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

	public void setDetailedMessage(String detailedMessage) {
		this.detailedMessage = detailedMessage;
	}

	public List<UiRecoveryItem> getRecoveryOptions() {
		return recoveryOptions;
	}

	public void setRecoveryOptions(List<UiRecoveryItem> recoveryOptions) {
		this.recoveryOptions = recoveryOptions;
	}
}
