/*
 * Wraps one alert item as a table row keyed by its item name, and carries per-row UI state: the
 * command recovery option picked in the row's dropdown and the panel holding the row's recovery
 * widgets. The data provider builds a fresh wrapper for each fetched item, so this state starts
 * null after every refresh.
 */
package com.sysavio.neptune.ui.realm.client.alerts.view;

import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Modeling a unique alert item to wrap the record.
 * The getKey() will be used to identify this record uniquely in the table.
 * 
 */
public class AlertItemRecord implements Record<String>{
	
	private UiAlertItem uiAlertItem;
	/**
	 * Null means no command is chosen; the dropdown's change handler sets this and ticks the row's
	 * checkbox only when it is non-null.
	 */
	private UiRecoveryItem selectedRecoveryOption = null;
	private VerticalPanel recoveryOptionsPanel = null;

	public AlertItemRecord(UiAlertItem uiAlertItem) {
		this.uiAlertItem = uiAlertItem;
	}

	public UiAlertItem getUiAlertItem() {
		return uiAlertItem;
	}

	@Override
	public String getKey() {
		// Two items with the same name produce the same key.
		return uiAlertItem.getItemName();
	}

	public UiRecoveryItem getSelectedRecoveryOption() {
		return selectedRecoveryOption;
	}

	public void setSelectedRecoveryOption(UiRecoveryItem selectedRecoveryOption) {
		this.selectedRecoveryOption = selectedRecoveryOption;
	}
	
	public VerticalPanel getRecoveryOptionsPanel() {
		return recoveryOptionsPanel;
	}

	public void setRecoveryOptionsPanel(VerticalPanel recoveryOptionsPanel) {
		this.recoveryOptionsPanel = recoveryOptionsPanel;
	}
}
