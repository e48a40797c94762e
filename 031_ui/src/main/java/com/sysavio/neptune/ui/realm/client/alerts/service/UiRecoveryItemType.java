/*
 * Recovery option kinds: Command entries become dropdown choices, while the others render as links
 * or instructions.
 */
package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiRecoveryItemType implements IsSerializable {
	// UI Actionable
	Command,
	
	// Non-UI Actionable
	Hyperlink,
	Instruction;
}
