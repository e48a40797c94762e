package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.jaas.IJBossJAASService;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchMetadata.SortOrder;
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
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.QueryException;

/**
 * This class contains the implementation of all the services used by client
 * portion of the UserUiService. All the services use the inner IUserManager service,
 * which is retrieved by using dependency injection.
 */
public class UserUiServiceImpl implements UserUiService, NeptuneRemoteService
{
    private static final Logger logger = Logger.getLogger (UserUiServiceImpl.class);

    /** The user manager handling the business logic. */
    private final IUserManager inner = 
        (IUserManager) InjectionUtil.injectInstance ("cms/UserManager/local", IUserManager.class);

    /** The role manager handling the business logic. */
    private final IRoleManager roleManager = 
        (IRoleManager) InjectionUtil.injectInstance ("cms/RoleManager/local", IRoleManager.class);

    /**
     * Field initialisers run before the constructor body, so the bundle and injected services
     * exist before the audit manager and auditor are set.
     */
    private final ResourceBundle errorBundle = loadErrorBundle ();

    /** JAAS Service used to notify flush cache after modifying User roles. */
    private final IJBossJAASService jaasService = 
        (IJBossJAASService) InjectionUtil.injectInstance ("cms/JBossJAASService/local", IJBossJAASService.class);
    
    private final AbstractAuditManager manager;
    private final UserAuditor auditor;

	private static final String GET_ROLES_ERROR = "UserAction-GET_ROLES_FAILURE";

    private static final String INVALID_CONFIGURATION_MODE = "UserAction-INVALID_CONFIG_MODE";
    private static final String INVALID_EXTERNAL_KEY = "UserAction-INVALID_EXTERNAL_KEY";
    private static final String INVALID_USER_ID = "UserAction-INVALID_USER_ID";
	private static final String HIDDEN_USER_ID = "UserAction-HIDDEN_USER_ID";
	private static final String INVALID_USER_NAME = "UserAction-Invalid_USER_NAME";
    private static final String INVALID_PROVIDER = "UserAction-INVALID_USER_PROVIDER";
    private static final String USER_NOT_FOUND_MESSAGE = "User Not Found";


    /**
     * the UserUiServiceImpl class constructor which sets the audit manager and auditor
     */
    public UserUiServiceImpl ()
    {
        manager = AbstractAuditManager.getInstance();
        auditor = UserAuditor.getInstance();
    }

    /* (non-Javadoc)
     * getRelativePath of NeptuneRemoteService
     */
    @Override
    public String getRelativePath ()
    {
        return "service/realm/userService";
    }

    /* (non-Javadoc)
     * getServiceImplementation of NeptuneRemoteService
     */
    @Override
    public Class<?> getServiceImplementation ()
    {
        // The runtime class is returned, so a subclass is registered as itself.
        return this.getClass();
    }

    /* (non-Javadoc)
     * listUsers of UserUiService
     */
    @Override
    @Transactional
    public UiUserList listUsers (int startIndex, int pageSize, String sortByProperty, boolean isAscending)
    	throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_View"});
        
        try
        {
            List<UiUser> uUsers = new ArrayList<UiUser> ();

            SortOrder order = (isAscending) ? SortOrder.Ascending : SortOrder.Descending;
            SearchMetadata criteria = new SearchMetadata (startIndex, pageSize, sortByProperty, order);
            SearchResult result = inner.getUsers (criteria);
            for (User bUser : result.getRecords ())
                uUsers.add (createUiUser (bUser, true));
    
            return (new UiUserList (uUsers, result.getCount()));
        }
        catch ( RuntimeException e )
        {
            throw createNeptuneException (e);
        }
    }

    /* (non-Javadoc)
     * deleteUsers method of UserUiService
     */
    @Override
    @Transactional
    public void deleteUsers (List<UiUserKey> userIds) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_Delete",
        										  "UserManagement_View"});
        
        try
        {
            for (UiUserKey userId : userIds)
            {
            	// The current record is loaded first because it is needed for the audit once
            	// deletion has removed it. This call also rejects missing or hidden users, which
            	// stops the loop before any later keys are processed.
            	UiUser user = getUser( userId );
                inner.deleteUser (new UserKey (userId.getId ()));
                // A null new value marks the audit entry as a deletion.
                this.manager.logAudit( this.auditor.audit( user, null ), getRequest() );
            }
        }
        catch ( RuntimeException e )
        {
            throw createNeptuneException (e);
        }
    }

    /* (non-Javadoc)
     * Returns the current HTTP request from the dispatcher
     */
    protected HttpServletRequest getRequest() {
        return NeptuneRemoteServiceDispatcher.getRequest();
    }

    /* (non-Javadoc)
     * getUser method of the UserUIService
     */
    @Override
    @Transactional
    public UiUser getUser (UiUserKey userId) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_View"});
        
        try
        {
            User bUser = inner.getUser (new UserKey (userId.getId ()));
			// A hidden user is reported with the same "not found" default message as a missing
			// one, but with its own error code.
			if (bUser == null)
			{
				throw createNeptuneException (USER_NOT_FOUND_MESSAGE, INVALID_USER_ID, String.valueOf (userId.getId ()));
			}
			else if( bUser.isHidden() )
			{
				//user record with the provided key exists in the db, but is hidden
				throw createNeptuneException (USER_NOT_FOUND_MESSAGE, HIDDEN_USER_ID, String.valueOf (userId.getId ()));
			}
            return createUiUser (bUser, false);
        }
        catch ( RuntimeException e )
        {
            throw createNeptuneException (e);
        }
    }

    /* (non-Javadoc)
     * getUser(String) of UserUiService
     */
    @Override
    @Transactional
    public UiUser getUser (String userName) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_View"});
        
        try
        {
            User bUser = inner.getUser( userName );
			if (bUser == null)
			{
				throw createNeptuneException (USER_NOT_FOUND_MESSAGE, INVALID_USER_NAME, String.valueOf (userName));
			}
			else if( bUser.isHidden() )
			{
				//user record with the provided key exists in the db, but is hidden
				throw createNeptuneException (USER_NOT_FOUND_MESSAGE, HIDDEN_USER_ID, String.valueOf (userName));
			}
			return createUiUser (bUser, false);
        }
        catch ( RuntimeException e )
        {
            throw createNeptuneException (e);
        }
    }

    /* (non-Javadoc)
     * saveUser method of the UserUiService
     */
    @Override
    @Transactional
    public UiUser saveUser (UiUser uUser) throws NeptuneException
    {
        // The key's assigned state only chooses which permission is required; whether to create or
        // update is decided below from the copied id.
        boolean hasKey = uUser.getKey ().isValueAssigned ();
        String permission =  hasKey
        						? "UserManagement_Modify"
        						: "UserManagement_Create";
        
        UiUser oldUser = null;
        try
        {
        	// The previous state is read before saving so the audit can compare old and new
        	// values. It is looked up by id, not by user name. Any failure, including a missing
        	// or hidden user, leaves oldUser null, so the audit then records no previous state.
        	User prevUser = (hasKey) ? inner.getUser( new UserKey( uUser.getId() ) ) : null;
        	oldUser = ( prevUser != null && !prevUser.isHidden() ) ? createUiUser( prevUser, false ) : null;
        }
        catch( Exception e )
        {
        	
        }
        
        NeptuneAuthorizationManager.isAuthorized (new String[] {permission, "UserManagement_View"});
        
        try
        {
            User bUser = createUser (uUser);
            // A null id means the record does not exist yet. Only updates can change the password,
            // and only when the client asks for it.
            if (bUser.getId () == null)
            {
                bUser = inner.createUser (bUser);
            }
            else
            {
                if (uUser.isChangePassword ())
                    bUser = inner.updateUserWithPassword (bUser);
                else
                    bUser = inner.updateUser (bUser);
            }
            // The audit runs only after the save has succeeded, so failed saves are never audited.
            this.manager.logAudit( this.auditor.audit( oldUser, uUser ), getRequest() );
            
            // A failed cache flush is only logged. The save and audit stand, and the caller still
            // gets the saved user.
            try
            {
                jaasService.notifyFlushCache();
            }
            catch ( Exception e )
            {
                logger.warn ("Cannot publish user role update message", e);
            }
            return createUiUser (bUser, false);
        }
        catch (ValidationException e)
        {
            throw createNeptuneException (e);
        }
        catch (RuntimeException e)
        {
            throw createNeptuneException (e);
        }
    }

    /* (non-Javadoc)
     * getRoles method of the UserUiService
     */
    @Override
    @Transactional
    public List<UiRole> getRoles () throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_View"});

		// Failures here always use the roles error code. They are not passed to
		// createNeptuneException(Throwable), so validation and user action errors are not
		// unwrapped.
		try
		{
	        List<UiRole> roles = new ArrayList<UiRole> ();
	        // The start index and page size are null, which asks for the roles without paging
	        // values. They are sorted by name.
	        SearchMetadata metadata = new SearchMetadata (null, null, Role.NAME_FIELD_NAME,
	                SortOrder.Ascending);
	        SearchResult result = roleManager.getRoles (metadata);
	
	        for (Role role : result.getRecords ())
	            roles.add (createUiRole (role));
	
	        return roles;
		}
		catch ( RuntimeException e )
		{
		    // wrap the runtime exception into the NeptuneException
			throw createNeptuneException ("Failed to get roles.", GET_ROLES_ERROR, e.getLocalizedMessage ());
		}
    }

    /* (non-Javadoc)
     * getUserConfiguration method of the UserUiService
     */
    @Override
    public UiUserConfiguration getUserConfiguration () throws NeptuneException
    {
        UiUserConfiguration config = new UiUserConfiguration ();
        UserConfigurationMode mode = inner.getUserConfigurationMode ();
        switch (mode)
        {
            // Only Internal mode sets the create flag directly. Every other mode takes it from the
            // factory below.
            case Internal:
                config.setInternalMode ();
                config.setCreateInternalUserAllowed (true);
                break;

            // This re-reads the mode and throws if no external provider is available. Hybrid mode
            // sets no sortable flags.
            case External:
                config.setExternalMode ();
                IExternalUserProvider provider = getExternalUserProvider ();
                config.setUserNameSortable (provider.canSortField (ExternalUser.USERNAME_FIELD_NAME));
                config.setFirstNameSortable (provider.canSortField (ExternalUser.FIRSTNAME_FIELD_NAME));
                config.setLastNameSortable (provider.canSortField (ExternalUser.LASTNAME_FIELD_NAME));
                break;

            case Hybrid:
                config.setHybridMode ();
                break;
        }

        if (!config.isInternalMode ())
        {
            boolean allowed = UserConfigurationFactory.getFactory ().allowCreateInternalUser ();
            config.setCreateInternalUserAllowed (allowed);
        }
        return config;
    }

    /* (non-Javadoc)
     * listExternalUsers method of the UserUiService
     */
    @Override
    public UiUserList listExternalUsers (String filterCriteria, int startIndex, int pageSize, String sortByProperty,
        boolean isAscending) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_Create",
        								  		  "UserManagement_View"});

        try
        {
            IExternalUserProvider provider = getExternalUserProvider ();
            SortOrder order = (isAscending) ? SortOrder.Ascending : SortOrder.Descending;
            SearchMetadata metadata = new SearchMetadata (startIndex, pageSize, null, order);
            // Sorting is applied only to fields the provider reports as sortable; any other field
            // is silently dropped.
            if (sortByProperty != null && provider.canSortField (sortByProperty))
                metadata.setSortField (sortByProperty);

            // A null, empty or whitespace-only filter lists all external users.
            boolean ignoreCriteria = (filterCriteria == null || filterCriteria.trim ().isEmpty ());
            SearchResult result = null;
            if (ignoreCriteria)
                result = provider.getUsers (metadata);
            else
                result = provider.getUsers (filterCriteria, metadata);

            List<UiUser> users = new ArrayList<UiUser> ();
            for (ExternalUser user : result.getRecords ())
                users.add (createUiUser (user, true));

            return (new UiUserList (users, result.getCount ()));
        }
        catch ( RuntimeException e )
        {
            throw createNeptuneException (e);
        }
    }


    /* (non-Javadoc)
     * getExternalUser method of the UserUiService
     */
    @Override
    @Transactional
    public UiUser getExternalUser (String externalKey) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized (new String[] {"UserManagement_Create",
        								  		  "UserManagement_View"});

        try
        {
        	IExternalUserProvider provider = getExternalUserProvider ();
            // A null key is reported as not found without asking the provider.
            ExternalUser user = (externalKey != null) ? provider.getUser (externalKey) :
                null;

			if (user == null)
			{
				throw createNeptuneException (USER_NOT_FOUND_MESSAGE, INVALID_EXTERNAL_KEY, String.valueOf (externalKey));
			}
            UiUser uiUser = createUiUser (user, false);

            // If the external user has already been stored locally, the local id and roles are
            // merged in so the client can tell it has been imported.
            User persistedUser = inner.getUserByExternalKey (externalKey);
            if (persistedUser != null)
            {
                uiUser.setId (persistedUser.getId ());
                for (Role role : persistedUser.getRoles ())
                    uiUser.getRoles ().add (createUiRole (role));
            }

            return (uiUser);
        }
        catch ( RuntimeException e )
        {
            // wrap the runtime exception into the NeptuneException
            throw createNeptuneException (e);
        }
    }

    /**
     * This method is a helper method which creates instance of IExternalProvider
     * and returns the IExternalUserProvider instance.
     * @return An instance of the IExternalProvider.
     * @throws NeptuneException thrown when the configuration mode is not External or
     * no provider is available.
     */
    private IExternalUserProvider getExternalUserProvider () throws NeptuneException
    {
        UserConfigurationMode mode = inner.getUserConfigurationMode ();
        if (!UserConfigurationMode.External.equals (mode))
            throw createNeptuneException ("Configuration Mode is not External.", INVALID_CONFIGURATION_MODE,
                String.valueOf (mode));

        UserConfigurationFactory factory = UserConfigurationFactory.getFactory ();
        IExternalUserProvider provider = factory.createExternalUserProvider ();
        if (provider == null)
            throw createNeptuneException ("No external user provider available.", INVALID_PROVIDER);

        return provider;
    }

    /**
     * This helper method creates an instance of the ui user, based on the  given User business object
     * @param bUser the User business object
     * @param listItem A boolean flag indicating whether the UiUser should be fully translated, or just the listItem properties
     * @return instance of UiUser
     */
    private UiUser createUiUser (User bUser, boolean listItem)
    {
        UiUser uUser = new UiUser ();

        uUser.setId (bUser.getId ());

        uUser.setExternalKey (bUser.getExternalKey ());
        uUser.setExternallyAuthenticated (bUser.isExternallyAuthenticated ());
        uUser.setUserName (bUser.getUserName ());
        uUser.setFirstName (bUser.getFirstName ());
        uUser.setLastName (bUser.getLastName ());
        // if the user password is null or empty, and the external user 
        // configuration is set to LDAP, this must be an external LDAP authenticated user
        if( (bUser.getPassword() == null || bUser.getPassword().length() == 0) && UserConfigurationFactory.getFactory().isLDAPHybridWithExternalRoles() )
        {
        	uUser.setExternalLdapUser( true );
        }

        // List items carry only the summary fields. The contact details, active flag, admin flag
        // and roles are filled in only for a full view.
        if (listItem == false)
        {
            uUser.setActive (bUser.isActive ());
            uUser.setEmail (bUser.getEmail ());
            uUser.setPhone (bUser.getPhone ());
            uUser.setExtension (bUser.getExtension ());
            uUser.setEmployeeId (bUser.getEmployeeId ());
            uUser.setDepartment (bUser.getDepartment ());
            uUser.setLocation (bUser.getLocation ());

            uUser.setAdminUser (isAdminUser (bUser));

            for (Role bRole : bUser.getRoles ())
                uUser.getRoles ().add (createUiRole (bRole));
        }

        return (uUser);
    }

    /**
     * This helper method creates an instance of the ui user, based on the given External business object
     * @param bUser the ExternalUser business object
     * @param listItem A boolean flag indicating whether the UiUser should be fully translated, or just the listItem properties
     * @return instance of UiUser
     */
    private UiUser createUiUser (ExternalUser bUser, boolean listItem)
    {
        UiUser uUser = new UiUser ();

        uUser.setExternalKey (bUser.getKey ());
        // Users from the provider are always marked as externally authenticated. Active and admin
        // flags and roles are left unset here.
        uUser.setExternallyAuthenticated (true);
        uUser.setUserName (bUser.getUserName ());
        uUser.setFirstName (bUser.getFirstName ());
        uUser.setLastName (bUser.getLastName ());

        if (listItem == false)
        {
            uUser.setEmail (bUser.getEmail ());
            uUser.setPhone (bUser.getPhone ());
            uUser.setExtension (bUser.getExtension ());
            uUser.setEmployeeId (bUser.getEmployeeId ());
            uUser.setDepartment (bUser.getDepartment ());
            uUser.setLocation (bUser.getLocation ());
        }

        return (uUser);
    }

    /**
     * This helper method creates an instance of the ui role, based on the  given Role business object
     * @param bRole the Role business object
     * @return instance of UiRole
     */
    private UiRole createUiRole (Role bRole)
    {
        UiRole uRole = new UiRole ();
        uRole.setId (bRole.getId ());
        uRole.setName (bRole.getName ());
        return (uRole);
    }

    /**
     * This helper method check if the given User is the Administrator
     * @param user the User business object
     * @return True if the <code>user</code> is the Administrator, false otherwise.
     */
    private boolean isAdminUser (User user)
    {
        String adminUserName = inner.getAdministratorUserName ();
        // When the manager reports no administrator name, no user is treated as the administrator.
        if (adminUserName != null && adminUserName.equals (user.getUserName ()))
            return (true);

        return (false);
    }

    /**
     * This helper method creates an instance of the User business object, based on the given UiUser object
     * @param uUser the UiUser which will be used to create business object
     * @return instance of User
     */
    private User createUser (UiUser uUser)
    {
        User bUser = new User ();
        bUser.setId (uUser.getId ());

        bUser.setExternalKey (uUser.getExternalKey ());
        bUser.setExternallyAuthenticated (uUser.isExternallyAuthenticated ());
        bUser.setUserName (uUser.getUserName ());
        bUser.setPassword (uUser.getPassword ());
        bUser.setActive (uUser.isActive ());
        bUser.setFirstName (uUser.getFirstName ());
        bUser.setLastName (uUser.getLastName ());
        bUser.setEmail (uUser.getEmail ());
        bUser.setPhone (uUser.getPhone ());
        bUser.setExtension (uUser.getExtension ());
        bUser.setEmployeeId (uUser.getEmployeeId ());
        bUser.setDepartment (uUser.getDepartment ());
        bUser.setLocation (uUser.getLocation ());

        // Roles are passed only by id; names from the client are not copied into the business
        // object.
        for (UiRole uRole : uUser.getRoles ())
        {
            Role bRole = new Role ();
            bRole.setId (uRole.getId ());
            bUser.getRoles ().add (bRole);
        }

        return (bUser);
    }

    /**
     * Create the NeptuneException object from the base exception.  In case of the
     * received exception is (or contains) ValidationException, the ValidationException
     * replaces the base exception in GUI.
     * @param in Input base exception.
     * @return NeptuneException instance
     */
    private NeptuneException createNeptuneException (Throwable in)
    {
        logger.error ("Error performing user operation: " + in.getLocalizedMessage (), in);
        Throwable input = in;

        // Unwrap nested EJBExceptions down to the original cause
        while (input instanceof EJBException)
        {
            EJBException ejbEx = (EJBException) input;
            Exception cause = ejbEx.getCausedByException ();
            if (cause == null)
            {
                break;
            }
            input = cause;
        }

        if (input instanceof ValidationException)
        {
            ValidationException valex = (ValidationException) input;
            return new com.sysavio.neptune.widgettoolkit.client.application.ValidationException (valex.getValidationMessages ());
        }

        if (input instanceof UserActionException)
        {
            // create the exception holding the message which
            // will be presented in the UI...
            UserActionException uae = (UserActionException) input;
            String message = uae.getLocalizedMessage();
            return createNeptuneException( message, uae.getErrorCode(), uae.getParameters().toArray() );
        }
        // check if the cause is a QueryException
        else if( input.getCause() instanceof QueryException )
        {
        	// return a generic error message to the UI
        	return new NeptuneException( "Error while executing query" );
        }

        // otherwise pass the exception message through
        return new NeptuneException (input.getLocalizedMessage ());
    }

    /**
     * Tries to create NeptuneException with localized message (from resource bundle).
     * In case anything goes wrong (can not find correct resource bundle, can not 
     * find appropriate message), the exception will be created with base (mandatory) message.
     * @param defaultMessage   Message which will be used in case anything goes wrong.  
     * @param code             Code of the message that is used for message lookup.
     * @param arguments        Array of parameters used for formatting the string which this method 
     *                         gets from resource bundle.
     * @return                 An object encapsulating localized or base message as NeptuneException.
     */
    private NeptuneException createNeptuneException (String defaultMessage, String code, Object ... arguments)
    {
        // A missing key throws MissingResourceException, and a malformed pattern throws
        // IllegalArgumentException. Both are RuntimeExceptions, so either one falls back to the
        // default message.
        try
        {
            String pattern = errorBundle.getString (code);
            String message = MessageFormat.format (pattern, arguments);
            return new UserUiActionException (message);
        }
        catch ( RuntimeException e )
        {
            return new UserUiActionException (defaultMessage);
        }
    }

    /* (non-Javadoc)
	 * Returns the OAuth2 token of the session principal, or an empty string
	 */
	@Override
    public String getAccessToken() throws NeptuneException {
        
		HttpServletRequest request = getRequest();
		// An empty string is returned whenever there is no request, no session or no OAuth2
		// principal.
		if( request == null )
		{
			return( "" );
		}
    	
    	// Without an argument, getSession() creates a session if none exists.
    	HttpSession session = request.getSession();
    	if( session != null )
    	{
    		NeptunePrincipal nsp = (NeptunePrincipal) session.getAttribute( "neptune_sso_oauth2_principal" );
    		if( nsp != null )
    		{
	    		return( nsp.getToken() );
    		}
    	}
    	
    	return( "" );
	}
    
    /**
     * Helper method to load error messages bundle; the locale is applied
     * by the ResourceBundleLocaleModifier aspect.
     */
    private ResourceBundle loadErrorBundle ()
    {
        // The bundle name comes from the runtime class, so a subclass in another package looks for
        // its own UserActionErrors. For this class it is
        // com.sysavio.neptune.ui.realm.server.UserActionErrors. If the bundle is missing,
        // getBundle throws during field initialisation and no instance can be built.
        String baseName = this.getClass ().getPackage().getName () + ".UserActionErrors";
        ResourceBundle bundle = ResourceBundle.getBundle (baseName);
        return bundle;
    }

}
