package com.sysavio.neptune.ui.framework.client.i18n;

import com.google.gwt.i18n.client.Constants;

/**
* Localizable interface for framework static messages.
* As per {@link Constants}, these are:
* 1. String and HTML constants as opposed to messages, which might have parameters for substitution.
* 2. Each method has to have the same name as the corresponding text for its lookup in the constants file.
*/
public interface NeptuneConstants extends Constants {

	/**
	 * Main View heading for the list users
	 */
	String listUsersHeading();
	
	/**
	 * Main View heading - create user
	 */
	String createUserHeading();
	
	/**
	 * Main View heading - view or edit user
	 */
	String viewEditUserHeading();
	
	/**
	 * Main View heading - list roles
	 */
	String listRolesHeading();
	
	/**
	 * Main View heading - create role
	 */
	String createRoleHeading();
	
	/**
	 * Main View heading - view or edit role
	 */
	String viewEditRoleHeading();
	
	/**
	 * Tab heading for roles
	 */
	String roleTab();
	
	/**
	 * Button label for create
	 */
	String createButton();
	
	/**
	 * Button label for delete
	 */
	String deleteButton();
	
	/**
	 * Button label for save
	 */
	String saveButton();
	
	/**
	 * Button label for cancel
	 */
	String cancelButton();
	
	
}
