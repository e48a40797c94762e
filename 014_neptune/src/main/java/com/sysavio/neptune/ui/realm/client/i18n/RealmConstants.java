/*
 * Gives the realm screens their localized fixed texts. GWT.create builds an implementation
 * returning the string for the active locale for each method. Being ConstantsWithLookup, the same
 * strings can also be fetched at runtime by method name, so the method names act as property keys.
 * None of the methods take arguments, so no text can contain values substituted at call time.
 */
package com.sysavio.neptune.ui.realm.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Interface to represent the constants contained in resource bundle: 'RealmConstants_[locale].properties'.
 */
public interface RealmConstants extends ConstantsWithLookup
{
    /**
     * RealmComponent returns this as its display name.
     */
    public String componentDisplayName();

    /**
     * Fallback for the "adminMenuItem" key in MessageBundleUtil.getMenuItemLabel; the other menu
     * item constants likewise use their own method name as that key.
     */
    public String adminMenuItem();

    /**
     * Shown only to users holding UserManagement_View.
     */
    public String userMenuItem();

    /**
     * Shown only to users holding RoleManagement_View.
     */
    public String roleMenuItem();

    public String haAdminMenuItem();

    /**
     * Shown only to users holding SettingsManagement_View.
     */
    public String settingsMenuItem();

    /**
     * Shown only to users holding ActionItemsManagement_View.
     */
    public String alertsMenuItem();

    /**
     * The profile entry is shown to every user, with no permission check.
     */
    public String userProfileMenuItem();

    public String genericError();

    public String settingRequiresRestart();

    public String inconsistentSettings();

    public String settingsUnsaved();

    public String settingsSaved();

    public String profileSaved();

    public String restartRequired();

    public String inconsistentSettingsLoginAlert();

//Role Management
    public String roleName();

    public String description();

    public String numberOfUsers();

    public String numberOfPermissions();
    
    public String noRoleCheckBoxSelected();    

    /**
     * Fixed text; since constants take no arguments, it cannot name the roles being deleted.
     */
    public String roleDeleteConfirmation();

    public String permissionsTableModuleHeading();

    public String permissionsTablePermissionsHeading();

    public String backToRoleAdministration();

    public String moduleName();

    public String view();

    public String create();

    public String modify();

    public String delete();

    public String otherPermissions();

//User Management
    public String userListViewHeading();

    public String externalUserListViewHeading();

    public String userCreateExternalHeading();

    public String userCreateHeading();

    public String userEditHeading();

    public String userDeleteConfirmation();

    public String noUserCheckBoxSelectedError();
    
    public String unauthorizedAccessError();

    public String createExternalUserInvalidModeError();
    
    public String createUserInvalidModeError();

    public String viewUserInvalidAnchorError();
    
    /**
     * Renaming a method here also renames its property key and the name accepted by runtime
     * lookups, so both must change together.
     */
    public String userName();

    public String externalAuthentication();

    public String password();
    
    public String reenterPassword();

    public String roles();
    
    public String appliedRoles();
    
    public String excludedRoles();

    public String firstName();

    public String lastName();

    public String isActive();

    public String email();

    public String employeeId();

    public String department();

    public String location();

    public String phone();

    public String extension();
    
    public String passwordsDontMatchError();

    public String saveButton();

    public String cancelButton();
    
    public String createButton();
    
    public String deleteButton();
    
    public String createExternalUserButton();
    
    public String userNameColumn();
    
    public String userFirstNameColumn();
    
    public String userLastNameColumn();
    
    public String userExternalColumn();
    
    public String externalUserCriteriaLabel();

    public String externalUserSearchButton();
 
    public String externalUserNameColumn();
    
    public String externalFirstNameColumn();
    
    public String externalLastNameColumn();
    
    
    public String redundancyStatusActiveLabel();
   
    public String redundancyStatusInactiveLabel();
  
    public String redundancyStatusFailedLabel();
    
    /**
     * Constants for redundancy status descriptions
     */
    public String redundancyStatusActiveDescription();
    /**
     * Matches each status label above with a description, plus two extra failure variants below.
     */
    public String redundancyStatusInactiveDescription();  
    public String redundancyStatusFailedDescription();
    public String redundancyStatusDatabaseFailedDescription();
    public String redundancyStatusAppServerFailedDescription(); 
  
    public String clusterStatusPortletHeader();
    
    public String nodeStatus();
    
    public String nodeName();

    public String nodeMode();
    
    public String nodeIP();

    public String haPageHeading();
    
    public String manualFailOverButtonOFF();
   
    public String manualFailOverButtonON();
    
    public String failoverButton();
    
    public String failoverConfirmation();
    
    public String failoverSuccess();
    
    public String haError();
    
    public String userTab();

    public String settingsPageHeading();
    
    public String settingsTabHeading();
    
    public String collapseAll();
    
    public String expandAll();
    
    public String typeFilterText();
    
    public String alertsStatusPortletHeader();
    
    public String errorLabel();
    
    public String warningLabel();    
    
    public String informationalLabel(); 
    
    /**
     * Column headers run from here through recoveryOptionColumn, each a fixed string for the
     * active locale.
     */
    public String timestampColumn();
    
    public String itemNameColumn();    
    
    public String itemTypeColumn();
   
    public String severityColumn();
    
    public String messageColumn();
    
    public String recoveryOptionColumn();    
    
    public String noFixAvailable();   
    
    public String fixAllButton();    
 
    /**
     * Resolved by method name like every entry here, so the properties files need a key spelled
     * exactly this way.
     */
    public String severityColumnLabel();  
    
    public String countColumnLabel();
    
}
