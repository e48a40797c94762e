/*
 * License categories; LicenseUtil derives one from the license fingerprint print.
 */
package com.sysavio.neptune.licensing;

public enum LicenseType {

	DEV,
	LAB,
	PRODUCTION

}
