/*
 * Handles the remote calls behind the user-management screens. Most public methods check the
 * caller's permissions, then convert between UI models and persisted users, external users and
 * roles, and call the injected user, role and JAAS services. Changes are audited against the
 * current request, and saves and profile edits also trigger a cache flush notification. Runtime
 * failures pass through createNeptuneException, which unwraps EJB wrappers and builds localized
 * messages from the error bundle by error code. External-user calls go through
 * getExternalUserProvider, which only succeeds in External configuration mode.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.configuration.settings.client.CachedNeptuneSettingProvider;
import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.ericsson.neptune.jaas.IJBossJAASService;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserList;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiActionException;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiService;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.QueryException;

/**
 * UserUiService interface implementation.
 *
 */
public class UserUiServiceImpl implements UserUiService, NeptuneRemoteService {

    /** Logger */
    private static final Logger logger = Logger.getLogger(UserUiServiceImpl.class);

    /** Actual user manager implementation */
    private final IUserManager inner = (IUserManager) InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);

    /**
     * Role lookups; only getRoles uses this manager, while role data for users comes from the user
     * manager's records.
     */
    private final IRoleManager roleManager = (IRoleManager) InjectionUtil.injectInstance("cms/RoleManager/local", IRoleManager.class);

    /**
     * Loads the bundle named after this package, i.e.
     * com.sysavio.neptune.ui.realm.server.UserActionErrors.
     */
    private final ResourceBundle errorBundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".UserActionErrors");

    /** Settings path of the password expiry configuration. */
    public static final String PASSWORD_EXPIRED_PATH = "com.ericsson.cms.neptune.authentication.password.expired";

    /**
     * Despite its wording, this text is the log message for validation failures in saveUser and
     * modifyUserProfile and for failed cache flush notifications.
     */
    public static final String CANNOT_PUBLISH_USER_ROLE_UPDATE_MESSAGE = "Cannot publish user role update message";

    /**
     * Used only to send a cache flush notification after a user is saved or a profile is modified.
     */
    private final IJBossJAASService jaasService = (IJBossJAASService) InjectionUtil.injectInstance("cms/JBossJAASService/local", IJBossJAASService.class);

    /**
     * Receives every audit record built by auditor, together with the current request.
     */
    private final AbstractAuditManager manager = AbstractAuditManager.getInstance();

    /**
     * Builds audit records from an old and a new UI user: deleteUsers passes null as the new user,
     * and saveUser passes null as the old user when the key has no value.
     */
    private final UserAuditor auditor = UserAuditor.getInstance();

    /**
     * Created on first use by getSettingsProvider unless setSettingsProvider has supplied one.
     */
    private ISettingsProvider settingsProvider;

    /** The property name for the getting roles error message. */
    private static final String GET_ROLES_ERROR = "UserAction-GET_ROLES_FAILURE";

    /**
     * Bundle key used when an external-user call is made outside External mode; the mode is the
     * message argument.
     */
    private static final String INVALID_CONFIGURATION_MODE = "UserAction-INVALID_CONFIG_MODE";

    private static final String INVALID_EXTERNAL_KEY = "UserAction-INVALID_EXTERNAL_KEY";

    /**
     * Bundle key for a missing user looked up by key; the numeric id is the argument.
     */
    private static final String INVALID_USER_ID = "UserAction-INVALID_USER_ID";
    /**
     * Shared by lookups by key and by name, so a hidden user is reported as not found rather than
     * returned.
     */
    private static final String HIDDEN_USER_ID = "UserAction-HIDDEN_USER_ID";

    /**
     * Bundle key for a missing user looked up by user name.
     */
    private static final String INVALID_USER_NAME = "UserAction-Invalid_USER_NAME";

    /**
     * Bundle key used when the factory returns no external provider; it is formatted with no
     * arguments.
     */
    private static final String INVALID_PROVIDER = "UserAction-INVALID_USER_PROVIDER";

    /**
     * Bundle key for the password expiry reminder; it is formatted with the remaining day count.
     */
    private static final String PASSWORD_EXPIRED = "UserAction-PASSWORD_EXPIRED";

    /**
     * English fallback message used when the bundle lookup or formatting fails.
     */
    private static final String USER_NOT_FOUND_MESSAGE = "User Not Found";

    /**
     * Ctor
     */
    public UserUiServiceImpl() {
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
     */
    @Override
    public String getRelativePath() {
        // Fixed relative path reported through the remote service contract.
        return "service/realm/userService";
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports itself rather than this class.
        return this.getClass();
    }

    /**
     * Returns one page of persisted users. List items carry only the id, keys, names and the
     * external LDAP flag; roles, contact data and the active flag are left unset.
     */
    @Override
    @Transactional
    public UiUserList listUsers(final int startIndex, final int pageSize, final String sortByProperty, final boolean isAscending)
            throws NeptuneException {

        // The check sits outside the try block, so anything it throws propagates without
        // conversion.
        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_View" });

        try {
            List<UiUser> uUsers = new ArrayList<>();
            SearchMetadata.SortOrder order = isAscending ? SearchMetadata.SortOrder.Ascending : SearchMetadata.SortOrder.Descending;
            SearchMetadata criteria = new SearchMetadata(startIndex, pageSize, sortByProperty, order);
            // The result holds both the page of records and a total count, which lets the client
            // page without loading everything.
            SearchResult result = inner.getUsers(criteria);
            // Records are cast unchecked to users; the search result is assumed to hold only User
            // instances.
            for (User bUser : (List<User>) result.getRecords()) {
                uUsers.add(createUiUser(bUser, true));
            }
            return new UiUserList(uUsers, result.getCount());
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Deletes the keys one by one in list order and audits each deletion right after its delete
     * call.
     */
    @Override
    @Transactional
    public void deleteUsers(final List<UiUserKey> userIds) throws NeptuneException {

        // View is required as well, because the getUser call inside the loop checks it again.
        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_Delete", "UserManagement_View" });

        try {
            for (UiUserKey userId : userIds) {
                // Loads the full user first so the audit record describes what was deleted. A
                // missing or hidden key throws here and stops the loop, while deletes already
                // issued for earlier keys in the same call stay issued.
                UiUser user = getUser(userId);
                inner.deleteUser(new UserKey(userId.getId()));
                manager.logAudit(auditor.audit(user, null), getRequest());
            }
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Overridable access to the request of the call in progress, passed to every audit record.
     */
    protected HttpServletRequest getRequest() {
        return NeptuneRemoteServiceDispatcher.getRequest();
    }

    /**
     * Looks up a user by numeric key and returns the detail view, including roles and the admin
     * flag.
     */
    @Override
    @Transactional
    public UiUser getUser(final UiUserKey userId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_View" });

        try {
            final User bUser = inner.getUser(new UserKey(userId.getId()));
            // A null result and a hidden user both throw, with different error codes but the same
            // fallback message.
            if (bUser == null) {
                throw createNeptuneException(USER_NOT_FOUND_MESSAGE, INVALID_USER_ID, String.valueOf(userId.getId()));
            } else if (bUser.isHidden()) {
                throw createNeptuneException(USER_NOT_FOUND_MESSAGE, HIDDEN_USER_ID, String.valueOf(userId.getId()));
            } else {
                return createUiUser(bUser, false);
            }
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Same lookup as the detail view by key, but by exact user name through queryUserForUserName.
     */
    @Override
    @Transactional
    public UiUser getUser(final String userName) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_View" });

        return queryUserForUserName(userName);
    }

    /**
     * Has no permission check, so any caller can read the record matching the name the
     * authorization service reports for them.
     */
    @Override
    @Transactional
    public UiUser getCurrentUser() throws NeptuneException {

        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();

        return queryUserForUserName(userName);
    }

    /**
     * Handles both create and modify: a key with an assigned value means modify, otherwise create.
     * The permission required follows that choice.
     */
    @Override
    @Transactional
    public UiUser saveUser(final UiUser uUser) throws NeptuneException {

        final boolean hasKey = uUser.getKey().isValueAssigned();
        String permission = hasKey ? "UserManagement_Modify" : "UserManagement_Create";
        UiUser oldUser = null;
        try {
            // The previous state is loaded before the permission check so the audit can show old
            // against new. Any failure, including a missing View permission inside getUser, is
            // only logged, and the audit then receives null as the old user.
            oldUser = hasKey ? this.getUser(uUser.getKey()) : null;
        } catch (Exception e) {
            logger.debug("Get user by key failed.", e);
        }

        NeptuneAuthorizationManager.isAuthorized(new String[] { permission, "UserManagement_View" });

        try {
            // createUser chooses create, update with password, or plain update from the id and the
            // change-password flag.
            final User bUser = createUser(uUser);
            manager.logAudit(auditor.audit(oldUser, uUser), getRequest());
            // Runs after the audit is logged; a failed notification is only logged and does not
            // fail the save.
            notifyFlushCache();
            return createUiUser(bUser, false);
        } catch (ValidationException e) {
            logger.debug(CANNOT_PUBLISH_USER_ROLE_UPDATE_MESSAGE, e);
            throw new com.sysavio.neptune.widgettoolkit.client.application.ValidationException(e.getValidationMessages(),
                    e.getLocalizedValidationMessages());
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /* Notify flush cache. */
    private void notifyFlushCache() {
        // Catches every exception, checked ones included, so the notification can never undo a
        // completed save.
        try {
            jaasService.notifyFlushCache();
        } catch (Exception e) {
            // Ignore such exception at present.
            logger.warn(CANNOT_PUBLISH_USER_ROLE_UPDATE_MESSAGE, e);
        }
    }

    /**
     * Returns all roles sorted by name. The metadata carries null start and page size, and role
     * ids and names are copied.
     */
    @Override
    @Transactional
    public List<UiRole> getRoles() throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_View" });

        try {
            List<UiRole> roles = new ArrayList<>();
            SearchMetadata metadata = new SearchMetadata(null, null, Role.NAME_FIELD_NAME, SearchMetadata.SortOrder.Ascending);
            SearchResult result = roleManager.getRoles(metadata);
            for (Role role : (List<Role>) result.getRecords()) {
                roles.add(createUiRole(role));
            }
            return roles;
        } catch (RuntimeException e) {
            logger.debug("Failed to get roles.", e);

            // Unlike the other methods, failures here skip the EJB unwrapping and always use
            // GET_ROLES_ERROR, with the cause's message as the argument.
            throw createNeptuneException("Failed to get roles.", GET_ROLES_ERROR, e.getLocalizedMessage());
        }
    }

    /**
     * Has no permission check. It reports the current configuration mode, whether internal users
     * may be created, and, in External mode, which name columns the provider can sort.
     */
    @Override
    public UiUserConfiguration getUserConfiguration() throws NeptuneException {
        UiUserConfiguration config = new UiUserConfiguration();
        UserConfigurationMode mode = inner.getUserConfigurationMode();

        switch (mode) {

        case Internal:
            config.setInternalMode();
            config.setCreateInternalUserAllowed(true);
            break;

        case External:
            config.setExternalMode();
            // Re-reads the mode and fetches a provider; if the factory returns none, this throws
            // and no configuration is returned.
            IExternalUserProvider provider = getExternalUserProvider();
            config.setUserNameSortable(provider.canSortField(ExternalUser.USERNAME_FIELD_NAME));
            config.setFirstNameSortable(provider.canSortField(ExternalUser.FIRSTNAME_FIELD_NAME));
            config.setLastNameSortable(provider.canSortField(ExternalUser.LASTNAME_FIELD_NAME));
            break;

        case Hybrid:
            config.setHybridMode();
            break;
        }

        // Applies to External and Hybrid only. Internal mode keeps its fixed true, while the other
        // modes ask the factory.
        if (!config.isInternalMode()) {
            boolean allowed = UserConfigurationFactory.getFactory().allowCreateInternalUser();
            config.setCreateInternalUserAllowed(allowed);
        }

        return config;
    }

    /**
     * Pages through users held by the external provider, optionally filtered. Creating a user is
     * among the permissions required.
     */
    @Override
    public UiUserList listExternalUsers(final String filterCriteria, final int startIndex, final int pageSize, final String sortByProperty,
            final boolean isAscending)
            throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_Create", "UserManagement_View" });

        try {
            IExternalUserProvider provider = getExternalUserProvider();
            SearchMetadata.SortOrder order = isAscending ? SearchMetadata.SortOrder.Ascending : SearchMetadata.SortOrder.Descending;
            SearchMetadata metadata = new SearchMetadata(startIndex, pageSize, null, order);
            // The requested sort field is applied only if the provider can sort on it; otherwise
            // the metadata sort field stays null and the provider decides the order.
            if (sortByProperty != null && provider.canSortField(sortByProperty)) {
                metadata.setSortField(sortByProperty);
            }

            SearchResult result;
            // A null, empty or whitespace-only filter such as "  " trims to empty and selects the
            // unfiltered provider call.
            boolean ignoreCriteria = filterCriteria == null || filterCriteria.trim().isEmpty();
            if (ignoreCriteria) {
                result = provider.getUsers(metadata);
            } else {
                result = provider.getUsers(filterCriteria, metadata);
            }

            List<UiUser> users = new ArrayList<>();
            for (ExternalUser user : (List<ExternalUser>) result.getRecords()) {
                users.add(createUiUser(user, true));
            }

            return new UiUserList(users, result.getCount());
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Fetches one external user in detail form. If that user already has a persisted record, the
     * persisted id and roles are merged in.
     */
    @Override
    @Transactional
    public UiUser getExternalUser(final String externalKey) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(new String[] { "UserManagement_Create", "UserManagement_View" });

        try {
            IExternalUserProvider provider = getExternalUserProvider();
            // A null key skips the provider and is reported as not found, with the text "null" as
            // the message argument.
            final ExternalUser user = externalKey != null ? provider.getUser(externalKey) : null;
            if (user == null) {
                throw createNeptuneException(USER_NOT_FOUND_MESSAGE, INVALID_EXTERNAL_KEY, String.valueOf(externalKey));
            } else {
                UiUser uiUser = createUiUser(user, false);
                User persistedUser = inner.getUserByExternalKey(externalKey);
                // Without a persisted record the id stays unset and no roles are added, which lets
                // the caller tell an existing user from a new one.
                if (persistedUser != null) {
                    uiUser.setId(persistedUser.getId());
                    for (Role role : persistedUser.getRoles()) {
                        uiUser.getRoles().add(createUiRole(role));
                    }
                }
                return uiUser;
            }
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Get the appropriate external user provider.
     *
     * @return the external user provider
     * @throws NeptuneException if there is no external user provider
     */
    private IExternalUserProvider getExternalUserProvider()
            throws NeptuneException {
        // Checked on every call, so a mode change takes effect without restarting this service.
        UserConfigurationMode mode = inner.getUserConfigurationMode();
        if (!UserConfigurationMode.External.equals(mode)) {
            throw createNeptuneException("Configuration Mode is not External.", INVALID_CONFIGURATION_MODE, String.valueOf(mode));
        }

        UserConfigurationFactory factory = UserConfigurationFactory.getFactory();
        IExternalUserProvider provider = factory.createExternalUserProvider();
        if (provider == null) {
            throw createNeptuneException("No external user provider available.", INVALID_PROVIDER);
        }
        return provider;
    }

    /**
     * Create a UiUser from a User. If on the list page, there are some fields that do not need to
     * be initialized.
     *
     * @param bUser the User to transform
     * @param listItem true if we are converting a user on the list, not the detail view
     * @return the transformed UiUser
     */
    private UiUser createUiUser(final User bUser, final boolean listItem) {
        UiUser uUser = new UiUser();
        uUser.setId(bUser.getId());
        uUser.setExternalKey(bUser.getExternalKey());
        uUser.setExternallyAuthenticated(bUser.isExternallyAuthenticated());
        uUser.setUserName(bUser.getUserName());
        uUser.setFirstName(bUser.getFirstName());
        uUser.setLastName(bUser.getLastName());
        // Marks a user with a null or empty stored password as external LDAP, but only when the
        // factory reports LDAP hybrid with external roles.
        if ((bUser.getPassword() == null || bUser.getPassword().length() == 0) && UserConfigurationFactory.getFactory().isLDAPHybridWithExternalRoles()) {
            uUser.setExternalLdapUser(true);
        }

        // The detail view adds the active flag, contact and organisation fields, the admin flag
        // and the roles; list items skip these, including the admin lookup and role conversion.
        if (!listItem) {
            uUser.setActive(bUser.isActive());
            uUser.setEmail(bUser.getEmail());
            uUser.setPhone(bUser.getPhone());
            uUser.setExtension(bUser.getExtension());
            uUser.setEmployeeId(bUser.getEmployeeId());
            uUser.setDepartment(bUser.getDepartment());
            uUser.setLocation(bUser.getLocation());

            uUser.setAdminUser(isAdminUser(bUser));

            for (Role bRole : bUser.getRoles()) {
                uUser.getRoles().add(createUiRole(bRole));
            }

            return uUser;
        } else {
            return uUser;
        }
    }

    /**
     * Create a UiUser from an external user. If on the list page, there are some fields that do not need to
     * be initialized.
     *
     * @param bUser the ExternalUser to transform
     * @param listItem true if we are converting a user on the list, not the detail view
     * @return the transformed UiUser
     */
    private UiUser createUiUser(final ExternalUser bUser, final boolean listItem) {
        UiUser uUser = new UiUser();
        uUser.setExternalKey(bUser.getKey());
        // Always marked externally authenticated. No id, active flag or roles are set here;
        // getExternalUser adds the id and roles when a persisted user exists.
        uUser.setExternallyAuthenticated(true);
        uUser.setUserName(bUser.getUserName());
        uUser.setFirstName(bUser.getFirstName());
        uUser.setLastName(bUser.getLastName());

        if (!listItem) {
            uUser.setEmail(bUser.getEmail());
            uUser.setPhone(bUser.getPhone());
            uUser.setExtension(bUser.getExtension());
            uUser.setEmployeeId(bUser.getEmployeeId());
            uUser.setDepartment(bUser.getDepartment());
            uUser.setLocation(bUser.getLocation());
        }
        return uUser;
    }

    /**
     * Transform a Role to a UiRole.
     */
    private UiRole createUiRole(Role bRole) {
        // Copies only the id and the name.
        UiRole uRole = new UiRole();
        uRole.setId(bRole.getId());
        uRole.setName(bRole.getName());
        return uRole;
    }

    private boolean isAdminUser(final User user) {
        // Fetches the administrator name on each call and compares it case-sensitively; a null
        // administrator name means no user is flagged as admin.
        String adminUserName = inner.getAdministratorUserName();
        if (adminUserName != null && adminUserName.equals(user.getUserName())) {
            return true;
        }

        return false;
    }

    /**
     * Create a User from the given UiUser.
     *
     * @param uUser the User to persist
     * @return the created/modified User
     */
    private User createUser(final UiUser uUser)
            throws ValidationException {
        // getDbUser builds a fresh, unattached User from the UI model. A null id selects create;
        // otherwise the change-password flag decides whether the password path is used.
        User bUser = getDbUser(uUser);
        if (bUser.getId() == null) {
            bUser = inner.createUser(bUser);
        } else if (uUser.isChangePassword()) {
            bUser = inner.updateUserWithPassword(bUser);
        } else {
            bUser = inner.updateUser(bUser);
        }

        return bUser;
    }

    /**
     * Create a new NeptuneException from the passed Throwable.
     *
     * @param error The root cause.
     * @return The exception to propagate.
     */
    private NeptuneException createNeptuneException(final Throwable error) {
        // Every converted runtime failure is logged at error level with its stack trace before
        // unwrapping.
        logger.error(new StringBuilder("Error performing user operation: ").append(error.getLocalizedMessage()).toString(), error);

        Throwable error2 = error;
        // Follows nested EJB wrappers through getCausedByException until a non-EJB exception or a
        // null cause is reached. For example, an EJBException wrapping another EJBException
        // wrapping a UserActionException loops twice and ends at the UserActionException.
        while (error2 instanceof EJBException) {
            EJBException ex = EJBException.class.cast(error2);
            Exception cause = ex.getCausedByException();
            if (cause != null) {
                error2 = cause;
            } else {
                break;
            }
        }

        // A user action failure keeps its error code and parameters, so the message comes from the
        // bundle, with its own localized message as the fallback.
        if (error2 instanceof UserActionException) {
            final UserActionException e = UserActionException.class.cast(error2);
            String message = e.getLocalizedMessage();
            return createNeptuneException(message, e.getErrorCode(), e.getParameters().toArray());
        } else if (error2.getCause() instanceof QueryException) {
            return new NeptuneException("Error while executing query");
        } else {
            return new NeptuneException(error2.getLocalizedMessage());
        }
    }

    /**
     * Create a new NeptuneException from the passed information.
     *
     * @param defaultMessage The default message (English only).
     * @param errorCode The error code.
     * @param arguments The optional message parameters.
     * @return The exception to propagate.
     */
    private NeptuneException createNeptuneException(final String defaultMessage, final String errorCode, final Object... arguments) {
        try {
            // An unknown key or a malformed pattern throws a runtime exception, which is caught
            // below. With a pattern containing {0} and the argument "7", the placeholder is
            // replaced by 7.
            String pattern = errorBundle.getString(errorCode);
            String message = MessageFormat.format(pattern, arguments);
            return new UserUiActionException(message);
        } catch (RuntimeException e) {
            logger.debug(e);
            // Any lookup or formatting failure falls back to the default English message; the
            // error code is not included.
            return new UserUiActionException(defaultMessage);
        }
    }

    @Override
    public String getAccessToken() throws NeptuneException {

        // Outside a dispatched call there is no request, so an empty string is returned instead of
        // an error.
        final HttpServletRequest request = getRequest();
        if (request == null) {
            return ""; //$NON-NLS-1$
        }

        // getSession() with no argument creates a session when the request has none.
        final HttpSession session = request.getSession();
        if (session != null) {
            // The token comes from the principal stored under this attribute; without that
            // principal the result is an empty string.
            NeptunePrincipal nsp = (NeptunePrincipal) session.getAttribute("neptune_sso_oauth2_principal");
            if (nsp != null) {
                return nsp.getToken();
            }
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * Look up a visible user by user name.
     */
    private UiUser queryUserForUserName(final String userName) throws NeptuneException {
        // Shared by getUser by name, getCurrentUser and modifyUserProfile. A hidden user gets
        // HIDDEN_USER_ID with the user name, not an id, as the argument.
        try {
            final User bUser = inner.getUser(userName);
            if (bUser == null) {
                throw createNeptuneException(USER_NOT_FOUND_MESSAGE, INVALID_USER_NAME, String.valueOf(userName));
            } else if (bUser.isHidden()) {
                throw createNeptuneException(USER_NOT_FOUND_MESSAGE, HIDDEN_USER_ID, String.valueOf(userName));
            } else {
                return createUiUser(bUser, false);
            }
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Self-service edit with no permission check beyond identity. The caller may only change the
     * record whose user name equals their own login name.
     */
    @Override
    @Transactional
    public UiUser modifyUserProfile(final UiUser user) throws NeptuneException {

        try {
            String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
            final boolean hasKey = user.getKey().isValueAssigned();
            // A missing key or a name mismatch throws an IllegalArgumentException, which the
            // runtime catch below turns into a generic exception carrying this text. A null login
            // name fails here the same way.
            if (!hasKey || !userName.equals(user.getUserName())) {
                throw new IllegalArgumentException("User is not exists.");
            }

            UiUser oldUser = queryUserForUserName(userName);
            // The id, roles and employee id come from the stored record, so values sent by the
            // caller for these are discarded.
            user.setId(oldUser.getId());
            user.setRoles(oldUser.getRoles());
            user.setEmployeeId(oldUser.getEmployeeId());

            User bUser = getDbUser(user);
            // Saved without role validation; the change-password flag tells the manager whether to
            // update the password.
            bUser = inner.updateUserWithoutRoleValidation(bUser, user.isChangePassword());

            manager.logAudit(auditor.audit(oldUser, user), getRequest());
            notifyFlushCache();

            return createUiUser(bUser, false);
        } catch (ValidationException e) {
            logger.debug(CANNOT_PUBLISH_USER_ROLE_UPDATE_MESSAGE, e);
            throw new com.sysavio.neptune.widgettoolkit.client.application.ValidationException(e.getValidationMessages(),
                    e.getLocalizedValidationMessages());
        } catch (RuntimeException e) {
            throw createNeptuneException(e);
        }
    }

    /**
     * Returns a localized reminder when an Internal-mode password is within its reminder window,
     * otherwise an empty string. It has no permission or transaction annotation.
     */
    @Override
    public String getCurrentUserPasswordWillExpireDay() throws NeptuneException {
        // Get user.
        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        User user = inner.getUser(userName);

        // Get password expiry settings.
        Map properties = getSettingsProvider().getProperties(PASSWORD_EXPIRED_PATH);
        String expiredDaysSetting = (String) properties.get("expired_days");
        String reminderDaysString = (String) properties.get("reminder_days");
        // A blank setting counts as 0, which turns the reminder off; a non-numeric value throws
        // NumberFormatException from parseInt.
        int expiredDays = StringUtils.isBlank(expiredDaysSetting) ? 0 : Integer.parseInt(expiredDaysSetting);
        int remiderDays = StringUtils.isBlank(reminderDaysString) ? 0 : Integer.parseInt(reminderDaysString);

        UserConfigurationMode mode = inner.getUserConfigurationMode();
        Date passwordModifiedDate = user.getPasswordModifiedDate();
        int expired = 0;
        // The reminder is computed only for Internal mode, a known modification date, a positive
        // expiry and a reminder period shorter than the expiry.
        if (passwordModifiedDate != null && mode == UserConfigurationMode.Internal && expiredDays > 0 && remiderDays < expiredDays) {
            Instant expiredInstant = passwordModifiedDate.toInstant().plus(expiredDays, ChronoUnit.DAYS);
            Instant remiderInstant = expiredInstant.plus(remiderDays, ChronoUnit.DAYS);
            Instant nowInstant = Instant.now();
            // Days until expiry, truncated, plus one. With 90 expiry days, 7 reminder days and a
            // password changed 85.5 days ago, 4.5 days remain, giving 4 + 1 = 5. The reminder
            // instant is expiry plus reminder days, so a password expired 5 days earlier gives -5
            // + 1 = -4, which yields no message.
            expired = remiderInstant.isAfter(nowInstant) ? (int) ChronoUnit.DAYS.between(nowInstant, expiredInstant) + 1 : 0;
            // Counts above the reminder period are suppressed. A password changed 10 days ago with
            // 90 expiry days gives 80 + 1 = 81, which exceeds 7 and becomes 0.
            expired = expired > remiderDays ? 0 : expired;
        }

        // The bundle key is read without a fallback here, so a missing key throws.
        return expired > 0 ? MessageFormat.format(errorBundle.getString(PASSWORD_EXPIRED), Integer.valueOf(expired)) : "";
    }

    /**
     * Builds a new User from every editable UI field. Roles carry only their ids, and the password
     * is copied as given.
     */
    private User getDbUser(final UiUser uUser) {
        User bUser = new User();
        bUser.setId(uUser.getId());
        bUser.setExternalKey(uUser.getExternalKey());
        bUser.setExternallyAuthenticated(uUser.isExternallyAuthenticated());
        bUser.setUserName(uUser.getUserName());
        bUser.setPassword(uUser.getPassword());
        bUser.setActive(uUser.isActive());
        bUser.setFirstName(uUser.getFirstName());
        bUser.setLastName(uUser.getLastName());
        bUser.setEmail(uUser.getEmail());
        bUser.setPhone(uUser.getPhone());
        bUser.setExtension(uUser.getExtension());
        bUser.setEmployeeId(uUser.getEmployeeId());
        bUser.setDepartment(uUser.getDepartment());
        bUser.setLocation(uUser.getLocation());

        for (UiRole uRole : uUser.getRoles()) {
            Role bRole = new Role();
            bRole.setId(uRole.getId());
            bUser.getRoles().add(bRole);
        }
        return bUser;
    }

    private ISettingsProvider getSettingsProvider() {
        // Built lazily so a provider set beforehand through setSettingsProvider takes precedence.
        if (settingsProvider == null) {
            settingsProvider = new CachedNeptuneSettingProvider();
        }

        return settingsProvider;
    }

    /**
     * Replaces the provider used by getCurrentUserPasswordWillExpireDay.
     */
    public void setSettingsProvider(ISettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

}
