/*
 * GWT Constants interface: each method returns the localized string whose key matches its name.
 */
package com.sysavio.neptune.ui.framework.client.i18n;

import com.google.gwt.i18n.client.Constants;

public interface NeptuneConstants extends Constants {

	String username();

	String password();

	String login();

	String userDetails();

	String roleDetails();

}
