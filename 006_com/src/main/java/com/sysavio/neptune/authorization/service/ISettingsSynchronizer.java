/*
 * Local EJB business interface exposing one no-argument, no-result synchronize operation to
 * callers in the same application.
 */
package com.sysavio.neptune.authorization.service;

import javax.ejb.Local;

@Local
public interface ISettingsSynchronizer {
	public void synchronize();
}
