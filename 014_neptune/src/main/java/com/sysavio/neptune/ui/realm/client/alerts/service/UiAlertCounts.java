/*
 * Carries the alert totals per severity to the GWT client. IsSerializable with the implicit
 * no-argument constructor lets GWT RPC send it. Each count is zero until it is set.
 */
package com.sysavio.neptune.ui.realm.client.alerts.service;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Number of current alerts per severity.
 */
public class UiAlertCounts implements IsSerializable {

	private int errors;
	private int warnings;
	private int informationals;

	public int getErrors() {
		return errors;
	}

	public void setErrors(int errors) {
		this.errors = errors;
	}

	public int getWarnings() {
		return warnings;
	}

	public void setWarnings(int warnings) {
		this.warnings = warnings;
	}

	public int getInformationals() {
		return informationals;
	}

	public void setInformationals(int informationals) {
		this.informationals = informationals;
	}
}
