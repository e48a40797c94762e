/*
 * GWT Constants interface whose accessors return localized messages for user and role handling.
 */
package com.sysavio.neptune.ui.realm.client.i18n;

import com.google.gwt.i18n.client.Constants;

public interface RealmConstants extends Constants {
	
	String userNotFoundForUserName();
	
	String noRoleCheckBoxSelected(); 
	
	String noUserCheckBoxSelected();

}
