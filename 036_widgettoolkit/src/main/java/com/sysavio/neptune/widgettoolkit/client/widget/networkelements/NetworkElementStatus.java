package com.sysavio.neptune.widgettoolkit.client.widget.networkelements;

/**
 * Status of a network element, such as the cluster redundancy. Each status has the integer value
 * that the cluster status file and scripts report. Enums travel over GWT RPC as they are.
 */
public enum NetworkElementStatus {

	DISABLED(0),
	ACTIVE(1),
	INACTIVE(2),
	FAILED(3);

	private final int statusValue;

	private NetworkElementStatus(int statusValue) {
		this.statusValue = statusValue;
	}

	public int getStatusValue() {
		return statusValue;
	}

	/**
	 * Returns the status with the given value, or null for a value no status has.
	 */
	public static NetworkElementStatus valueOf(int statusValue) {
		for (NetworkElementStatus status : values()) {
			if (status.statusValue == statusValue) {
				return status;
			}
		}
		return null;
	}

	public boolean isDisabled() {
		return this == DISABLED;
	}

	public boolean isActive() {
		return this == ACTIVE;
	}

	public boolean isInactive() {
		return this == INACTIVE;
	}

	public boolean isFailed() {
		return this == FAILED;
	}
}
