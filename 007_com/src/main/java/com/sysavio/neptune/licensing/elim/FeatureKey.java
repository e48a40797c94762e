/*
 * A concrete key that holds only the id, description and date fields it inherits.
 */
package com.sysavio.neptune.licensing.elim;

public class FeatureKey extends LicenseKey
{
	public FeatureKey()
	{
	}
}
