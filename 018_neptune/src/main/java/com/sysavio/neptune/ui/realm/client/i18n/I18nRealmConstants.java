/*
 * Supplies the text for the realm administration screens: menus, role and user forms, external
 * user search, redundancy and cluster status, failover, settings and alerts. Each public accessor
 * first asks the GWT-generated RealmConstants implementation for its compiled value. It then
 * passes that value as the default to the shared MessageBundle, along with a key spelled like the
 * accessor's own name and the fixed group "admin". The constants instance is created per object in
 * the constructor, while the bundle is a single static reference shared by every instance.
 * getString runs the same two-step lookup for a key chosen at run time.
 */
package com.sysavio.neptune.ui.realm.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

import java.util.logging.Logger;

/**
 * Class to get values from the message bundle, falling back to the RealmConstants defaults.
 * 
 */
public class I18nRealmConstants
{
   /**
    * Group argument passed on every bundle lookup in this class, so all of its keys are resolved
    * in one group; changing this value moves every string here to a different group at once.
    */
   private static final String GROUP = "admin";
   /**
    * Fetched once when the class is initialized, then shared by all instances, so every
    * I18nRealmConstants reads from the same bundle object however many are constructed.
    */
   private static MessageBundle bundle = MessageBundleFactory.getMessageBundle();

   /**
    * Source of the default text for each key; assigned only in the constructor and dereferenced by
    * every accessor and by getString.
    */
   private RealmConstants messages;
   
   Logger logger = Logger.getLogger("I18nRealmConstants");
   
   public I18nRealmConstants()
   {
      // GWT.create is called with a class literal so that deferred binding can supply the
      // generated, locale-specific implementation of RealmConstants.
      messages = (RealmConstants) GWT.create(RealmConstants.class);
   }


   /**
    * Pattern shared by every accessor below. Here the default D comes from
    * messages.componentDisplayName(), then the bundle is asked for key "componentDisplayName" in
    * group "admin" with D supplied as the third argument, and whatever the bundle returns is
    * passed straight to the caller.
    */
   public String componentDisplayName()
   {
      // The default is read on every call, before the bundle is asked and whether or not the
      // bundle holds its own entry, so each accessor always touches the generated constants.
      String defaultValue = messages.componentDisplayName();
      // The key literal must spell the method name exactly. getString hands a caller's key both to
      // the bundle and to the constants lookup, so a mismatch here would make this accessor and
      // getString("componentDisplayName") read different bundle entries.
      return bundle.getMessageValue("componentDisplayName", GROUP, defaultValue);
   }

   /**
    * Menu item labels. Overriding one of them needs only a bundle entry under its method name in
    * group "admin"; adding a new label also needs a matching method in RealmConstants, because the
    * accessor calls it for the default.
    */
   public String adminMenuItem()
   {
      String defaultValue = messages.adminMenuItem();
      return bundle.getMessageValue("adminMenuItem", GROUP, defaultValue);
   }
   
   public String userMenuItem()
   {
      String defaultValue = messages.userMenuItem();
      return bundle.getMessageValue("userMenuItem", GROUP, defaultValue);
   }

   public String roleMenuItem()
   {
      String defaultValue = messages.roleMenuItem();
      return bundle.getMessageValue("roleMenuItem", GROUP, defaultValue);
   }
   
   public String haAdminMenuItem()
   {
      String defaultValue = messages.haAdminMenuItem();
      return bundle.getMessageValue("haAdminMenuItem", GROUP, defaultValue);
   }
   
   public String settingsMenuItem()
   {
      String defaultValue = messages.settingsMenuItem();
      return bundle.getMessageValue("settingsMenuItem", GROUP, defaultValue);
   }
   
   public String alertsMenuItem()
   {
      String defaultValue = messages.alertsMenuItem();
      return bundle.getMessageValue("alertsMenuItem", GROUP, defaultValue);
   }

   /**
    * Settings status and error strings. They are returned as plain strings with no arguments, so
    * this class does no formatting on them.
    */
   public String genericError()
   {
      String defaultValue = messages.genericError();
      return bundle.getMessageValue("genericError", GROUP, defaultValue);
   }
   
   public String settingRequiresRestart()
   {
      String defaultValue = messages.settingRequiresRestart();
      return bundle.getMessageValue("settingRequiresRestart", GROUP, defaultValue);
   }
   
   public String inconsistentSettings()
   {
      String defaultValue = messages.inconsistentSettings();
      return bundle.getMessageValue("inconsistentSettings", GROUP, defaultValue);
   }
   
   public String settingsUnsaved()
   {
      String defaultValue = messages.settingsUnsaved();
      return bundle.getMessageValue("settingsUnsaved", GROUP, defaultValue);
   }
   
   public String settingsSaved()
   {
      String defaultValue = messages.settingsSaved();
      return bundle.getMessageValue("settingsSaved", GROUP, defaultValue);
   }
   
   public String restartRequired()
   {
      String defaultValue = messages.restartRequired();
      return bundle.getMessageValue("restartRequired", GROUP, defaultValue);
   }
   
   public String inconsistentSettingsLoginAlert()
   {
      String defaultValue = messages.inconsistentSettingsLoginAlert();
      return bundle.getMessageValue("inconsistentSettingsLoginAlert", GROUP, defaultValue);
   }
   
   /**
    * Role list and role form strings. As a trace, roleName() reads messages.roleName() as default
    * D, then returns bundle.getMessageValue("roleName", "admin", D).
    */
   public String roleName()
   {
      String defaultValue = messages.roleName();
      return bundle.getMessageValue("roleName", GROUP, defaultValue);
   }
   
   public String description()
   {
      String defaultValue = messages.description();
      return bundle.getMessageValue("description", GROUP, defaultValue);
   }
   
   public String numberOfUsers()
   {
      String defaultValue = messages.numberOfUsers();
      return bundle.getMessageValue("numberOfUsers", GROUP, defaultValue);
   }
 
   public String numberOfPermissions()
   {
      String defaultValue = messages.numberOfPermissions();
      return bundle.getMessageValue("numberOfPermissions", GROUP, defaultValue);
   }
   
   public String noRoleCheckBoxSelected()
   {
      String defaultValue = messages.noRoleCheckBoxSelected();
      return bundle.getMessageValue("noRoleCheckBoxSelected", GROUP, defaultValue);
   }
   
   public String roleDeleteConfirmation()
   {
      String defaultValue = messages.roleDeleteConfirmation();
      return bundle.getMessageValue("roleDeleteConfirmation", GROUP, defaultValue);
   }
   
   public String permissionsTableModuleHeading()
   {
      String defaultValue = messages.permissionsTableModuleHeading();
      return bundle.getMessageValue("permissionsTableModuleHeading", GROUP, defaultValue);
   }
   
   public String permissionsTablePermissionsHeading()
   {
      String defaultValue = messages.permissionsTablePermissionsHeading();
      return bundle.getMessageValue("permissionsTablePermissionsHeading", GROUP, defaultValue);
   }
   
   public String backToRoleAdministration()
   {
      String defaultValue = messages.backToRoleAdministration();
      return bundle.getMessageValue("backToRoleAdministration", GROUP, defaultValue);
   }
   
   

   /**
    * The permission-action words are keyed by the bare names "view", "create", "modify" and
    * "delete", so the bundle entries for them in group "admin" must use exactly those short names.
    */
   public String moduleName()
   {
      String defaultValue = messages.moduleName();
      return bundle.getMessageValue("moduleName", GROUP, defaultValue);
   }

   public String view()
   {
      String defaultValue = messages.view();
      return bundle.getMessageValue("view", GROUP, defaultValue);
   }
   
   public String create()
   {
      String defaultValue = messages.create();
      return bundle.getMessageValue("create", GROUP, defaultValue);
   }

   public String modify()
   {
      String defaultValue = messages.modify();
      return bundle.getMessageValue("modify", GROUP, defaultValue);
   }

   public String delete()
   {
      String defaultValue = messages.delete();
      return bundle.getMessageValue("delete", GROUP, defaultValue);
   }

   public String otherPermissions()
   {
      String defaultValue = messages.otherPermissions();
      return bundle.getMessageValue("otherPermissions", GROUP, defaultValue);
   }
   

   /**
    * User list and user form headings. The internal and external variants are separate keys, so
    * each needs its own bundle entry.
    */
   public String userListViewHeading()
   {
      String defaultValue = messages.userListViewHeading();
      return bundle.getMessageValue("userListViewHeading", GROUP, defaultValue);
   }
   
   public String externalUserListViewHeading()
   {
      String defaultValue = messages.externalUserListViewHeading();
      return bundle.getMessageValue("externalUserListViewHeading", GROUP, defaultValue);
   }
   
   public String userCreateExternalHeading()
   {
      String defaultValue = messages.userCreateExternalHeading();
      return bundle.getMessageValue("userCreateExternalHeading", GROUP, defaultValue);
   }
   
   public String userCreateHeading()
   {
      String defaultValue = messages.userCreateHeading();
      return bundle.getMessageValue("userCreateHeading", GROUP, defaultValue);
   }
   
   public String userEditHeading()
   {
      String defaultValue = messages.userEditHeading();
      return bundle.getMessageValue("userEditHeading", GROUP, defaultValue);
   }
   
   public String userDeleteConfirmation()
   {
      String defaultValue = messages.userDeleteConfirmation();
      return bundle.getMessageValue("userDeleteConfirmation", GROUP, defaultValue);
   }
   
   public String noUserCheckBoxSelectedError()
   {
      String defaultValue = messages.noUserCheckBoxSelectedError();
      return bundle.getMessageValue("noUserCheckBoxSelectedError", GROUP, defaultValue);
   }

   /**
    * Error messages for user screens. They are fetched like any label; choosing when to show them
    * is left to the caller.
    */
   public String unauthorizedAccessError()
   {
      String defaultValue = messages.unauthorizedAccessError();
      return bundle.getMessageValue("unauthorizedAccessError", GROUP, defaultValue);
   }
   
   public String createExternalUserInvalidModeError()
   {
      String defaultValue = messages.createExternalUserInvalidModeError();
      return bundle.getMessageValue("createExternalUserInvalidModeError", GROUP, defaultValue);
   }
   
   public String createUserInvalidModeError()
   {
      String defaultValue = messages.createUserInvalidModeError();
      return bundle.getMessageValue("createUserInvalidModeError", GROUP, defaultValue);
   }
   
   public String viewUserInvalidAnchorError()
   {
      String defaultValue = messages.viewUserInvalidAnchorError();
      return bundle.getMessageValue("viewUserInvalidAnchorError", GROUP, defaultValue);
   }

   /**
    * Field labels for the user form. Each is a separate key, so relabelling one field leaves the
    * others untouched.
    */
   public String userName()
   {
      String defaultValue = messages.userName();
      return bundle.getMessageValue("userName", GROUP, defaultValue);
   }

   public String externalAuthentication()
   {
      String defaultValue = messages.externalAuthentication();
      return bundle.getMessageValue("externalAuthentication", GROUP, defaultValue);
   }

   public String password()
   {
      String defaultValue = messages.password();
      return bundle.getMessageValue("password", GROUP, defaultValue);
   }
   
   public String reenterPassword()
   {
      String defaultValue = messages.reenterPassword();
      return bundle.getMessageValue("reenterPassword", GROUP, defaultValue);
   }
   
   public String roles()
   {
      String defaultValue = messages.roles();
      return bundle.getMessageValue("roles", GROUP, defaultValue);
   }
   
   public String appliedRoles()
   {
      String defaultValue = messages.appliedRoles();
      return bundle.getMessageValue("appliedRoles", GROUP, defaultValue);
   }
   
   public String excludedRoles()
   {
      String defaultValue = messages.excludedRoles();
      return bundle.getMessageValue("excludedRoles", GROUP, defaultValue);
   }

   public String firstName()
   {
      String defaultValue = messages.firstName();
      return bundle.getMessageValue("firstName", GROUP, defaultValue);
   }
   
   public String lastName()
   {
      String defaultValue = messages.lastName();
      return bundle.getMessageValue("lastName", GROUP, defaultValue);
   }

   public String isActive()
   {
      String defaultValue = messages.isActive();
      return bundle.getMessageValue("isActive", GROUP, defaultValue);
   }
   
   public String email()
   {
      String defaultValue = messages.email();
      return bundle.getMessageValue("email", GROUP, defaultValue);
   }
   
   public String employeeId()
   {
      String defaultValue = messages.employeeId();
      return bundle.getMessageValue("employeeId", GROUP, defaultValue);
   }
   
   public String department()
   {
      String defaultValue = messages.department();
      return bundle.getMessageValue("department", GROUP, defaultValue);
   }
   
   public String location()
   {
      String defaultValue = messages.location();
      return bundle.getMessageValue("location", GROUP, defaultValue);
   }
   
   public String phone()
   {
      String defaultValue = messages.phone();
      return bundle.getMessageValue("phone", GROUP, defaultValue);
   }
   
   public String extension()
   {
      String defaultValue = messages.extension();
      return bundle.getMessageValue("extension", GROUP, defaultValue);
   }


   public String passwordsDontMatchError()
   {
      String defaultValue = messages.passwordsDontMatchError();
      return bundle.getMessageValue("passwordsDontMatchError", GROUP, defaultValue);
   }

   /**
    * Button captions. saveButton and the other button keys are distinct from the column keys
    * further down, even where the words could match.
    */
   public String saveButton()
   {
      String defaultValue = messages.saveButton();
      return bundle.getMessageValue("saveButton", GROUP, defaultValue);
   }

   public String cancelButton()
   {
      String defaultValue = messages.cancelButton();
      return bundle.getMessageValue("cancelButton", GROUP, defaultValue);
   }

   public String createButton()
   {
      String defaultValue = messages.createButton();
      return bundle.getMessageValue("createButton", GROUP, defaultValue);
   }
   
   public String deleteButton()
   {
      String defaultValue = messages.deleteButton();
      return bundle.getMessageValue("deleteButton", GROUP, defaultValue);
   }
   
   public String createExternalUserButton()
   {
      String defaultValue = messages.createExternalUserButton();
      return bundle.getMessageValue("createExternalUserButton", GROUP, defaultValue);
   }
   
   /**
    * Column headings for the internal user table. They are kept apart from the external user
    * columns below, which use their own keys.
    */
   public String userNameColumn()
   {
      String defaultValue = messages.userNameColumn();
      return bundle.getMessageValue("userNameColumn", GROUP, defaultValue);
   }
   
   public String userFirstNameColumn()
   {
      String defaultValue = messages.userFirstNameColumn();
      return bundle.getMessageValue("userFirstNameColumn", GROUP, defaultValue);
   }
   
   public String userLastNameColumn()
   {
      String defaultValue = messages.userLastNameColumn();
      return bundle.getMessageValue("userLastNameColumn", GROUP, defaultValue);
   }
   
   public String userExternalColumn()
   {
      String defaultValue = messages.userExternalColumn();
      return bundle.getMessageValue("userExternalColumn", GROUP, defaultValue);
   }
   
   
   /**
    * Labels for the external user search. The criteria label and search button use separate keys
    * from the result columns that follow.
    */
   public String externalUserCriteriaLabel()
   {
      String defaultValue = messages.externalUserCriteriaLabel();
      return bundle.getMessageValue("externalUserCriteriaLabel", GROUP, defaultValue);
   }
   
   public String externalUserSearchButton()
   {
      String defaultValue = messages.externalUserSearchButton();
      return bundle.getMessageValue("externalUserSearchButton", GROUP, defaultValue);
   }
   
   public String externalUserNameColumn()
   {
      String defaultValue = messages.externalUserNameColumn();
      return bundle.getMessageValue("externalUserNameColumn", GROUP, defaultValue);
   }
   
   public String externalFirstNameColumn()
   {
      String defaultValue = messages.externalFirstNameColumn();
      return bundle.getMessageValue("externalFirstNameColumn", GROUP, defaultValue);
   }
   
   public String externalLastNameColumn()
   {
      String defaultValue = messages.externalLastNameColumn();
      return bundle.getMessageValue("externalLastNameColumn", GROUP, defaultValue);
   }

   
   /**
    * Redundancy status labels and descriptions, one key per status. The database and
    * application-server failure texts are further keys beside the general failed description.
    */
   public String redundancyStatusActiveLabel()
   {
      String defaultValue = messages.redundancyStatusActiveLabel();
      return bundle.getMessageValue("redundancyStatusActiveLabel", GROUP, defaultValue);
   }
   
   public String redundancyStatusInactiveLabel()
   {
      String defaultValue = messages.redundancyStatusInactiveLabel();
      return bundle.getMessageValue("redundancyStatusInactiveLabel", GROUP, defaultValue);
   }
   
   public String redundancyStatusFailedLabel()
   {
      String defaultValue = messages.redundancyStatusFailedLabel();
      return bundle.getMessageValue("redundancyStatusFailedLabel", GROUP, defaultValue);
   }
   
   public String redundancyStatusActiveDescription()
   {
      String defaultValue = messages.redundancyStatusActiveDescription();
      return bundle.getMessageValue("redundancyStatusActiveDescription", GROUP, defaultValue);
   }
   
   public String redundancyStatusInactiveDescription()
   {
      String defaultValue = messages.redundancyStatusInactiveDescription();
      return bundle.getMessageValue("redundancyStatusInactiveDescription", GROUP, defaultValue);
   }
   
   public String redundancyStatusFailedDescription()
   {
      String defaultValue = messages.redundancyStatusFailedDescription();
      return bundle.getMessageValue("redundancyStatusFailedDescription", GROUP, defaultValue);
   }
   
   public String redundancyStatusDatabaseFailedDescription()
   {
      String defaultValue = messages.redundancyStatusDatabaseFailedDescription();
      return bundle.getMessageValue("redundancyStatusDatabaseFailedDescription", GROUP, defaultValue);
   }
   
   public String redundancyStatusAppServerFailedDescription()
   {
      String defaultValue = messages.redundancyStatusAppServerFailedDescription();
      return bundle.getMessageValue("redundancyStatusAppServerFailedDescription", GROUP, defaultValue);
   }
   

   /**
    * Cluster status portlet strings. The header and each node attribute label are looked up
    * independently.
    */
   public String clusterStatusPortletHeader()
   {
      String defaultValue = messages.clusterStatusPortletHeader();
      return bundle.getMessageValue("clusterStatusPortletHeader", GROUP, defaultValue);
   }

   public String nodeStatus()
   {
      String defaultValue = messages.nodeStatus();
      return bundle.getMessageValue("nodeStatus", GROUP, defaultValue);
   }

   public String nodeName()
   {
      String defaultValue = messages.nodeName();
      return bundle.getMessageValue("nodeName", GROUP, defaultValue);
   }

   public String nodeMode()
   {
      String defaultValue = messages.nodeMode();
      return bundle.getMessageValue("nodeMode", GROUP, defaultValue);
   }

   public String nodeIP()
   {
      String defaultValue = messages.nodeIP();
      return bundle.getMessageValue("nodeIP", GROUP, defaultValue);
   }
   
   public String haPageHeading()
   {
      String defaultValue = messages.haPageHeading();
      return bundle.getMessageValue("haPageHeading", GROUP, defaultValue);
   }
   
   /**
    * The upper-case ON and OFF endings are part of the keys, so the bundle entries must be named
    * manualFailOverButtonOFF and manualFailOverButtonON with that exact case.
    */
   public String manualFailOverButtonOFF()
   {
      String defaultValue = messages.manualFailOverButtonOFF();
      return bundle.getMessageValue("manualFailOverButtonOFF", GROUP, defaultValue);
   }
   
   public String manualFailOverButtonON()
   {
      String defaultValue = messages.manualFailOverButtonON();
      return bundle.getMessageValue("manualFailOverButtonON", GROUP, defaultValue);
   }
   
   public String failoverButton()
   {
      String defaultValue = messages.failoverButton();
      return bundle.getMessageValue("failoverButton", GROUP, defaultValue);
   }
   
   /**
    * Failover messages. Each call rereads both sources, so a bundle value changed after
    * construction is seen on the next call, since the bundle reference is never swapped.
    */
   public String failoverConfirmation()
   {
      String defaultValue = messages.failoverConfirmation();
      return bundle.getMessageValue("failoverConfirmation", GROUP, defaultValue);
   }
   
   public String failoverSuccess()
   {
      String defaultValue = messages.failoverSuccess();
      return bundle.getMessageValue("failoverSuccess", GROUP, defaultValue);
   }
   
   public String haError()
   {
      String defaultValue = messages.haError();
      return bundle.getMessageValue("haError", GROUP, defaultValue);
   }
   
   public String userTab()
   {
      String defaultValue = messages.userTab();
      return bundle.getMessageValue("userTab", GROUP, defaultValue);
   }
   
   /**
    * Settings page strings. The collapse, expand and filter texts share the same group as
    * everything else in this class.
    */
   public String settingsPageHeading()
   {
      String defaultValue = messages.settingsPageHeading();
      return bundle.getMessageValue("settingsPageHeading", GROUP, defaultValue);
   }
   
   public String settingsTabHeading()
   {
      String defaultValue = messages.settingsTabHeading();
      return bundle.getMessageValue("settingsTabHeading", GROUP, defaultValue);
   }
   
   public String collapseAll()
   {
      String defaultValue = messages.collapseAll();
      return bundle.getMessageValue("collapseAll", GROUP, defaultValue);
   }
   
   
   public String expandAll()
   {
      String defaultValue = messages.expandAll();
      return bundle.getMessageValue("expandAll", GROUP, defaultValue);
   }
   
   
   public String typeFilterText()
   {
      String defaultValue = messages.typeFilterText();
      return bundle.getMessageValue("typeFilterText", GROUP, defaultValue);
   }
   
   /**
    * Alert portlet and alert table strings. The labels are looked up one by one, so adding a level
    * means adding both an accessor here and a method in RealmConstants.
    */
   public String alertsStatusPortletHeader()
   {
      String defaultValue = messages.alertsStatusPortletHeader();
      return bundle.getMessageValue("alertsStatusPortletHeader", GROUP, defaultValue);
   }
   
   public String errorLabel()
   {
      String defaultValue = messages.errorLabel();
      return bundle.getMessageValue("errorLabel", GROUP, defaultValue);
   }
   
   public String warningLabel()
   {
      String defaultValue = messages.warningLabel();
      return bundle.getMessageValue("warningLabel", GROUP, defaultValue);
   }
   
   public String informationalLabel()
   {
      String defaultValue = messages.informationalLabel();
      return bundle.getMessageValue("informationalLabel", GROUP, defaultValue);
   }
   
   public String timestampColumn()
   {
      String defaultValue = messages.timestampColumn();
      return bundle.getMessageValue("timestampColumn", GROUP, defaultValue);
   }
   
   public String itemNameColumn()
   {
      String defaultValue = messages.itemNameColumn();
      return bundle.getMessageValue("itemNameColumn", GROUP, defaultValue);
   }
   
   public String itemTypeColumn()
   {
      String defaultValue = messages.itemTypeColumn();
      return bundle.getMessageValue("itemTypeColumn", GROUP, defaultValue);
   }
   
   public String severityColumn()
   {
      String defaultValue = messages.severityColumn();
      return bundle.getMessageValue("severityColumn", GROUP, defaultValue);
   }
   
   public String messageColumn()
   {
      String defaultValue = messages.messageColumn();
      return bundle.getMessageValue("messageColumn", GROUP, defaultValue);
   }
   
   public String recoveryOptionColumn()
   {
      String defaultValue = messages.recoveryOptionColumn();
      return bundle.getMessageValue("recoveryOptionColumn", GROUP, defaultValue);
   }
   
   public String noFixAvailable()
   {
      String defaultValue = messages.noFixAvailable();
      return bundle.getMessageValue("noFixAvailable", GROUP, defaultValue);
   }
   
   public String fixAllButton()
   {
      String defaultValue = messages.fixAllButton();
      return bundle.getMessageValue("fixAllButton", GROUP, defaultValue);
   }
   
   /**
    * severityColumnLabel is a key separate from severityColumn above, so an entry for one does not
    * change the other.
    */
   public String severityColumnLabel()
   {
      String defaultValue = messages.severityColumnLabel();
      return bundle.getMessageValue("severityColumnLabel", GROUP, defaultValue);
   }
   
   public String countColumnLabel()
   {
      String defaultValue = messages.countColumnLabel();
      return bundle.getMessageValue("countColumnLabel", GROUP, defaultValue);
   }
   
   /**
    * Gets a string from message bundle.
    * 
    * @param key
    *            the name of the message
    * @return the value of the message
    */
   public String getString(String key)
   {
      // The constants lookup runs before the bundle is consulted, so the key must name a method of
      // RealmConstants; ConstantsWithLookup throws MissingResourceException for any other key, and
      // the bundle is never reached. For example, getString("saveButton") yields the same text as
      // saveButton().
      return bundle.getMessageValue(key, GROUP, messages.getString(key));
   }
   
   

}
