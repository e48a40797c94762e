package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

/**
 * A base interface for all table features
 */
public interface Feature {

	/**
	 * Clears the value of this feature, as if the feature was default.
	 */
	public void reset();
	
}
