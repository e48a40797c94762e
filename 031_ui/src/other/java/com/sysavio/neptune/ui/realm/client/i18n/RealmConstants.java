/*
 * Interface for the user-visible constant strings of the realm screens, implemented by GWT. Each
 * method takes no arguments and returns the translation stored under a key equal to its name, so
 * renaming a method also renames its key in every locale's properties file. Extending
 * ConstantsWithLookup adds getString with a method name, letting code pick a constant by a name
 * built at run time; such callers must be updated on any rename.
 */
package com.sysavio.neptune.ui.realm.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * All constant strings viewable by the user.
 */
public interface RealmConstants extends ConstantsWithLookup {

	String componentDisplayName();
	
	String userMenuItem();
	
	String roleMenuItem();
	
	String haAdminMenuItem();
	
	String settingsMenuItem();
	
	String alertsMenuItem();
	
	/**
	 * Status and error texts returned as fixed strings; any text that needs values inserted
	 * belongs in RealmMessages, whose methods take arguments.
	 */
	String genericError();
	
	String settingRequiresRestart();
	
	String inconsistentSettings();
	
	String settingsUnsaved();
	
	String settingsSaved();

	String restartRequired();
	
	String inconsistentSettingsLoginAlert();
	
	String noRoleCheckBoxSelected();
	
	String roleDeleteConfirmation();
	
	String permissionsTableModuleHeading();
	
	String permissionsTablePermissionsHeading();
	
	String userListViewHeading();
	
	String externalUserListViewHeading();
	
	String userCreateExternalHeading();
	
	String userCreateHeading();
	
	String userDeleteConfirmation();
	
	String noUserCheckBoxSelectedError();
	
	String unauthorizedAccessError();
	
	String createExternalUserInvalidModeError();
	
	String createUserInvalidModeError();
	
	String viewUserInvalidAnchorError();
	
	String userName();
	
	String externalAuthentication();
	
	String password();
	
	String reenterPassword();
	
	String roles();
	
	String firstName();
	
	String lastName();
	
	String isActive();
	
	String email();
	
	String employeeId();
	
	String department();
	
	String location();
	
	String phone();
	
	String extension();
	
	String passwordsDontMatchError();
	
	String saveButton();
	
	String cancelButton();
	
	String createButton();
	
	String deleteButton();
	
	String createExternalUserButton();
	
	String userNameColumn();
	
	String userFirstNameColumn();
	
	String userLastNameColumn();
	
	String userExternalColumn();
	
	String externalUserCriteriaLabel();
	
	String externalUserSearchButton();
	
	String externalUserNameColumn();
	
	String externalFirstNameColumn();
	
	String externalLastNameColumn();
	
	/**
	 * Label and description constants come in matching pairs, one pair per redundancy state,
	 * followed by two failure descriptions for the database and the application server.
	 */
	String redundancyStatusActiveLabel();
	
	String redundancyStatusInactiveLabel();
	
	String redundancyStatusFailedLabel();
	
	String redundancyStatusActiveDescription();
	
	String redundancyStatusInactiveDescription();
	
	String redundancyStatusFailedDescription();
	
	String redundancyStatusDatabaseFailedDescription();
	
	String redundancyStatusAppServerFailedDescription();
	
	String clusterStatusPortletHeader();
	
	String nodeStatus();
	
	String nodeName();
	
	String nodeMode();

	String nodeIP();
	
	String haPageHeading();
	
	/**
	 * Two texts for the manual fail-over button, one for its OFF state and one for ON.
	 */
	String manualFailOverButtonOFF();
	
	String manualFailOverButtonON();
	
	String failoverButton();
	
	String failoverConfirmation();
	
	String failoverSuccess();
	
	String haError();
	
	String userTab();
	
	String settingsPageHeading();
	
	String settingsTabHeading();
	
	String alertsStatusPortletHeader();
	
	/**
	 * Severity labels and alert table headings; severityColumn and severityColumnLabel are
	 * separate keys with their own translations.
	 */
	String errorLabel();
	
	String warningLabel();
	
	String informationalLabel();
	
	String timestampColumn();
	
	String itemNameColumn();
	
	String itemTypeColumn();
	
	String severityColumn();
	
	String messageColumn();
	
	String recoveryOptionColumn();
	
	String noFixAvailable();
	
	String fixAllButton();
	
	String severityColumnLabel();
	
	String countColumnLabel();
	
}
