/*
 * Declares the text keys for the realm administration UI as GWT constants. GWT.create produces a
 * locale-specific implementation whose methods return the compiled values, and I18nRealmConstants
 * calls each of them to get the default it passes to the message bundle. Extending
 * ConstantsWithLookup adds getString, which resolves one of these methods from its name at run
 * time.
 */
package com.sysavio.neptune.ui.realm.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Interface describes Realm UI components static strings.
 * 
 */
public interface RealmConstants extends ConstantsWithLookup 
{
    /**
     * Each method name is also its key: the generated implementation reads the property of the
     * same name, and I18nRealmConstants uses the identical string as its bundle key, so renaming a
     * method here means renaming it in both places.
     */
    String componentDisplayName();

    String adminMenuItem();
    String userMenuItem();
    String roleMenuItem();
    String haAdminMenuItem();
    String settingsMenuItem();
    String alertsMenuItem();
    
    String genericError();
    String settingRequiresRestart();
    String inconsistentSettings();
    String settingsUnsaved();
    String settingsSaved();
    String restartRequired();
    String inconsistentSettingsLoginAlert();
    
    String roleName();
    String description();
    String numberOfUsers();
    String numberOfPermissions();
    String noRoleCheckBoxSelected();
    String roleDeleteConfirmation();
    String permissionsTableModuleHeading();
    String permissionsTablePermissionsHeading();
    String backToRoleAdministration();
    

    String moduleName();

    /**
     * These bare action words are keys like any other, and getString can reach them by these exact
     * names.
     */
    String view();
    String create();
    String modify();
    String delete();
    String otherPermissions();

    String userListViewHeading();
    String externalUserListViewHeading();
    String userCreateExternalHeading();
    String userCreateHeading();
    String userEditHeading();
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
    String appliedRoles();
    String excludedRoles();
    String firstName();
    String lastName();
    String isActive();
    String email();
    String employeeId();
    String department();
    String location();
    String phone();
    String extension();
    
    /**
     * A single shared message for both password fields, with no parameter for which field failed.
     */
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
     * The upper-case suffixes are part of the property names, so the locale entries must match
     * this case exactly.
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
    String collapseAll();
    String expandAll();
    String typeFilterText();
    
    String alertsStatusPortletHeader();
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
    /**
     * These are separate keys from severityColumn above, so each needs its own property entry.
     */
    String severityColumnLabel();
    String countColumnLabel();
    
}
