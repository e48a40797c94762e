/*
 * Callback interface whose single no-argument method signals that a portal changed.
 */
package com.sysavio.neptune.ui.home.client;

public interface PortalChangeListener {
	/**
	 * Passes no details, so implementers must fetch any changed state themselves.
	 */
	public void notifyPortalChanged();

}
