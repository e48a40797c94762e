package com.sysavio.neptune.authentication.login;

import static com.sysavio.neptune.LoginModuleConstants.CONFIG_OAUTH_SSO_INTEGRATION;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.internal.ConnectionManager;

import java.security.Principal;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.jacc.PolicyContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * Explicitly define a custom JAAS login module to Neptune that will authenticate against the Neptune database configuration.
 */
public class NeptuneLoginModule extends UsernamePasswordLoginModule
{
   /**
    * A common naming constant used by OAUTH2 authentication login module to store a user name in the user's HTTP session or the
    * HTTP request object.
    */
   private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

   /**
    * Static member properties.
    */
   private static final Logger logger = Logger.getLogger(NeptuneLoginModule.class.getName());
   private static final String UNAUTHENTICATED_IDENTITY = "_nobody_";
   private static final String AUTH_PROPERTY_PREFIX = "authService.";
   /**
    * Registers oAuthIntegration with the parent's option validation so it is accepted as a known
    * option.
    */
   private static final String[] ALL_VALID_OPTIONS = {CONFIG_OAUTH_SSO_INTEGRATION};

   /**
    * JAAS login module options and properties.
    */
   protected String dataSourceName = null;
   /**
    * Keys are stored without the authService. prefix and passed whole to the authentication
    * service.
    */
   protected Map<String, String> authenticationProperties = new HashMap<String, String>();

   /**
    * Login context connection management object.
    */
   protected ConnectionManager connectionManager;

   /**
    * When <code>true</code>, an OAuth integration is setup.
    */
   protected boolean oAuthIntegration = false;

   /**
    * Called to initialize this login module based on the JAAS configuration information.
    *
    * @param subject A Subject instance representing a managed object that needs to be authenticated.
    * @param callbackHandler CallbackHandler used to communicate with the application invoking the JAAS authentication framework for the login credential information.
    * @param sharedState A Map used to share state between configured login modules.
    * @param options A Map of option properties used to configure this login module.
    */
   @Override
   public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {

      // Make sure that the configuration for this module is valid; note that the hashAlgorithm property may not be configured
      addValidOptions(ALL_VALID_OPTIONS);
      // Work on a copy with hashAlgorithm removed so the parent never hashes the input password.
      // validatePassword then receives the typed password for the authentication service. The
      // original options map is left intact for the loops below.
      Map<String, ?> optionsCopy = new HashMap(options);
      optionsCopy.remove("hashAlgorithm");

      // Initialize the parent.
      super.initialize(subject, callbackHandler, sharedState, optionsCopy);

      // Setup the unauthenticated identity if one was not set.
      if (unauthenticatedIdentity == null) {
         try {
            // getRoleSets compares this identity with getIdentity(), so it must not stay null.
            unauthenticatedIdentity = createIdentity(UNAUTHENTICATED_IDENTITY);
         }
         catch (Exception exception) {
            final String msg = "Failure creating the required unauthenticated identity: " + exception.getMessage();
            logger.error(msg, exception);
            throw new RuntimeException(msg, exception);
         }
      }

      // Parse out and save all the authentication service properties defined for the module. As this is done, make sure to
      // strip off the authentication service property namespace prefix.
      for (String key : options.keySet()) {
         // Only prefixed keys are kept, with the prefix stripped: "authService.url" becomes "url".
         // A non-String value throws ClassCastException on the cast.
         if (key != null && key.startsWith(AUTH_PROPERTY_PREFIX)) {
            final String name = key.substring(AUTH_PROPERTY_PREFIX.length());
            final String value = (String)options.get(key);
            authenticationProperties.put(name, value);
         }
      }

      // Determine if this configuration sets up an oAuthIntegration.
      if (options.get(CONFIG_OAUTH_SSO_INTEGRATION) != null) {
         // Any value other than "true" (case-insensitive) leaves the integration off.
         oAuthIntegration = Boolean.valueOf((String)options.get(CONFIG_OAUTH_SSO_INTEGRATION));
      }

      // Get the database connection information to the NEP database.
      dataSourceName = (String)options.get("datasource.name");
      // A missing or blank name falls back to the default JNDI name.
      if (dataSourceName == null || dataSourceName.trim().isEmpty()) {
         dataSourceName = "java:/neptune/datasource";
      }

      // An explicit authService.datasource.name wins over the module-level data source.
      if (!authenticationProperties.containsKey("datasource.name")) {
         authenticationProperties.put("datasource.name", dataSourceName);
      }

      // Create the connection manager to this login module.
      connectionManager = new ConnectionManager(dataSourceName);
   }

   /**
    * Logs the user in, rethrowing the login exception recorded during password validation if there is one.
    *
    *	@return the result of the parent login.
    *	@throws LoginException thrown if this login module to prevent the user from authenticating.
    */
   @Override
   public boolean login() throws LoginException {

      // Log the user in through this module.
      try {
         return super.login();
      }
      catch (LoginException exception) {

         // If there was a previous exception from the call to the overridden validatePassword method, throw that instead of
         // this exception.
         Throwable error = getValidateError();
         // The parent reports a failed validatePassword as its own LoginException. The stored
         // error carries the real cause, such as AccountNotFoundException. A stored error that is
         // not a LoginException is dropped and the parent's exception is rethrown.
         if (error instanceof LoginException) {
            throw LoginException.class.cast(error);
         }
         else {
            throw exception;
         }
      }
   }

   /**
    * Called to finalize this login modules work. The Password SSO module does not have to do anything to commit during the logic
    * phase. The parent module has a method that must be called. Close the database connection.
    *
    * @see org.jboss.security.auth.spi.UsernamePasswordLoginModule#commit()
    */
   @Override
   public boolean commit() throws LoginException {

      try {
         return super.commit();
      }
      finally {
         // The connection opened by the lookups is released in finally, even if the parent commit
         // throws.
         connectionManager.closeCurrentConnection();
      }
   }

   /**
    * Called to rollback this login modules work. The Password SSO module does not have to do anything to rollback during the
    * logic phase. The parent module has a method that must be called. Close the database connection.
    *
    * @see org.jboss.security.auth.spi.UsernamePasswordLoginModule#abort()
    */
   @Override
   public boolean abort() throws LoginException {

      try {
         return super.abort();
      }
      finally {
         // Released here as well, so an aborted login does not keep the connection.
         connectionManager.closeCurrentConnection();
      }
   }

   /**
    * Not used; the password is checked by the authentication service instead.
    *
    * @return an empty string.
    * @throws LoginException thrown to indicate that the password could not be determined.
    */
   @Override
   protected String getUsersPassword() throws LoginException {
      // Not used at this time.
      return "";
   }

   /**
    * Verifies the input password for the current user through the configured authentication service.
    *
    * @return <code>true</code> only if the user name and password combination is accepted.
    */
   @Override
   protected boolean validatePassword(String inputPassword, String expectedPassword) {

      // Validate that the user name and password combination has access to this system.
      try {

         // The user name may have been modified due to internal login module configuration settings. The adjusted user name is
         // visible through the getUsername() method.
         String validationUserName = getUsername();
         // getUsername() can differ from the typed name after the parent's adjustments; this name
         // is the one authenticated.
         if (validationUserName == null || validationUserName.isEmpty()) {
            throw new FailedLoginException("The user name is invalid.");
         }

         // Authenticate through the OAuth integration or the legacy mode.
         if (oAuthIntegration) {
            authenticateUserOAuth(validationUserName, inputPassword);
         }
         else {
            authenticateUserLegacy(validationUserName, inputPassword);
         }
         // The validation was successful. Log the user in.
         return true;
      }
      catch (Throwable exception) {

         // Do not log an exception call, as this could be noise if it is some simple login failure.
         setValidateError(exception);
         // Every Throwable, runtime errors included, becomes a plain false. The error is kept so
         // login() can rethrow it.
         return false;
      }
   }

   /**
    * Authenticates the user through an existing OAuth2 principal, falling back to the legacy authentication when there is
    * none, when it names another user or when basic authentication is used.
    *
    * @param validationUserName The name of the user to authenticate.
    * @param inputPassword The user's password.
    */
   private void authenticateUserOAuth(String validationUserName, String inputPassword) throws Exception {

      // Determine if the user was previously authenticated.
      Object principal = null;
      // Any exception here, such as a missing request, reaches validatePassword's catch and fails
      // the login.
      HttpServletRequest request = (HttpServletRequest)PolicyContext.getContext("javax.servlet.http.HttpServletRequest");
      // Passing false looks up an existing session without creating one.
      HttpSession session = request.getSession(false);
      if (session != null) {
         principal = session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
      }

      // If no principal found, check for a principal stored in the http request attributes.
      if (principal == null) {
         principal = request.getAttribute(NeptuneLoginModule.NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

         // Without an OAuth2 principal for this user, or when the authorization header starts with Basic, authenticate the
         // credentials directly.
         String authHeader;
         authHeader = request.getHeader("Authorization");
         // Treat an absent header as empty so startsWith cannot throw.
         authHeader = authHeader == null ? "" : authHeader;
         // Legacy authentication runs when there is no principal, the header starts with Basic, or
         // the principal names another user. Otherwise the request principal alone accepts the
         // login and the password is not checked.
         if (principal == null || authHeader.startsWith("Basic") || !isPrincipalFor(principal, validationUserName)) {

            // The client has decided to fall back to a simple http authentication mechanism, authenticate the user.
            authenticateUserLegacy(validationUserName, inputPassword);
         }
      }
      else if (!isPrincipalFor(principal, validationUserName)) {

         // The session principal belongs to another user, authenticate the credentials directly.
         authenticateUserLegacy(validationUserName, inputPassword);
      }
   }

   /**
    * Determines whether the given OAuth2 principal names the given user.
    */
   private static boolean isPrincipalFor(Object principal, String userName) {
      // A Principal is compared by getName(); any other object by its string form. userName is
      // non-null here because validatePassword rejects null first.
      final String name = principal instanceof Principal ? ((Principal)principal).getName() : String.valueOf(principal);
      return userName.equals(name);
   }

   /**
    * Authenticates user against internal database or a external user configuration.
    *
    * @param validationUserName The name of the user to authenticate.
    * @param inputPassword The user's password.
    * @throws Exception If a credentials validation error occurs.
    */
   private void authenticateUserLegacy(String validationUserName, String inputPassword) throws Exception {

      // Reject a missing password.
      if (inputPassword == null) {
         // Only null is rejected; an empty password still goes to the service.
         throw new FailedLoginException("The password is invalid.");
      }

      // Determine the authentication mechanism the user is assigned to.
      final UserValidationData validationData = getUserValidationData(validationUserName);
      // Local users always use the internal mode factory; all others use the configured factory.
      final UserConfigurationFactory factory = validationData.isLocal ? UserConfigurationFactory.getInternalModeFactory() : UserConfigurationFactory.getFactory();

      // Check if the user is a valid user, unless the hybrid mode of LDAP with external roles is enabled, as then the
      // user does not need to be in the Neptune database.
      if (!validationData.isValid && !factory.isLDAPHybridWithExternalRoles()) {
         // An inactive or unknown user is rejected only outside LDAP hybrid mode with external
         // roles.
         throw new AccountNotFoundException("The user name is invalid.");
      }

      // Get the user authentication service
      final IUserAuthenticationService service = factory.createUserAuthenticationService();
      if (service == null) {
         throw new RuntimeException("Failed to get instance of user authentication service.");
      }

      // Set the properties on the authentication service and authenticate the user.
      service.setProperties(authenticationProperties);
      // externalKey is null for local users and for users absent from the database.
      service.authenticateUser(validationUserName, inputPassword, validationData.externalKey);
   }

   /**
    * Determines if the input login user name exists in the Neptune database and if the user is using the local mode user
    * configuration.
    *
    * @param validationUserName The user login name.
    * @return A {@link UserValidationData} instance containing the user validation data.
    */
   private UserValidationData getUserValidationData(String validationUserName) {

      // Determine if the user exists in the database and get the associated external key, if one exists. An external key
      // indicates that the user is not using internal mode.
      boolean isValid = false;
      boolean isLocal = false;
      String externalKey = null;
      PreparedStatement statement = null;
      try {

         // Check to see if an active user exists in the database.
         Connection connection = connectionManager.getCurrentConnection();
         // Only active users match; active is compared as the character string '1'.
         String query = "SELECT PASSWORD, EXTERNALKEY FROM CMS_USER WHERE USERNAME = ? and active = CAST(1 AS character varying)";

         statement = connection.prepareStatement(query);
         // Binds getUsername(), the same name validatePassword passed in.
         statement.setString(1, getUsername());
         ResultSet resultSet = statement.executeQuery();
         // Only the first row is read; a duplicate user name uses whichever row comes first.
         if (resultSet.next()) {

            isValid = true;

            // If the external key is not defined and there is a password, this is a local mode user.
            final String password = resultSet.getString(1);
            externalKey = resultSet.getString(2);
            // A null external key with password "x" makes a local user. A null or empty password,
            // or any external key, does not.
            isLocal = externalKey == null && password != null && !password.isEmpty();
         }
      }
      catch (SQLException exception) {
         final String msg = "Failed to determine if user name exists in the local database: " + exception.getLocalizedMessage();
         // Wrapped unchecked, so validatePassword turns a database failure into a failed login.
         throw new RuntimeException(msg, exception);
      }
      finally {

         // Close the statement.
         connectionManager.closeSQLStatement(statement);
      }

      // Return the user validation data.
      return new UserValidationData(isValid, isLocal, externalKey);
   }

   /**
    * Gets the user's roles from the roles stored within the NEPTUNE external system data context.
    *
    * @return an array of {@link Group} instances containing the each of the user's assigned roles.
    * @throws LoginException Thrown to indicate something physically wrong with the attempt to get the user's roles.
    */
   @Override
   protected Group[] getRoleSets() throws LoginException {

      // JBoss reads role principals from the group named "Roles".
      SimpleGroup group = new SimpleGroup("Roles");

      // Load the user's roles; unauthenticated users do not have roles.
      if (!getUnauthenticatedIdentity().equals(getIdentity())) {

         // Get the roles for the user from the Neptune configuration.
         PreparedStatement statement = null;
         try {
            Connection connection = connectionManager.getCurrentConnection();
            // Each row joins module and permission names: module "media" with permission "view"
            // yields "media_view".
            String query = "SELECT M.MODULENAME || '_' || P.PERMISSIONNAME AS ROLE_NAME " +
                           "FROM CMS_USER U, CMS_USERROLES UR, CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M " +
                           "WHERE U.USERID = UR.USERID AND UR.ROLEID = RP.ROLEID AND RP.PERMISSIONID = P.PERMISSIONID AND P.MODULEID = M.MODULEID AND U.USERNAME = ?";
            statement = connection.prepareStatement(query);
            statement.setString(1, getUsername());
            final ResultSet resultSet = statement.executeQuery();

            // Collect the distinct role names.
            final Set<String> roles = new HashSet<String>();
            // The Set removes duplicates when one permission is reached through several roles.
            while (resultSet.next()) {
               String role = resultSet.getString(1);
               roles.add(role);
            }

            // Add each role to the role group.
            for (String role : roles) {
               Principal rolePrincipal = super.createIdentity(role);
               group.addMember(rolePrincipal);
            }
         }
         catch (Throwable exception) {
            // Any failure, including a closed connection, is reported as FailedLoginException with
            // the original cause attached.
            final String msg = "Failed to get roles for user[" + getUsername() + "]: " + exception.getLocalizedMessage();
            LoginException error = new FailedLoginException(msg);
            error.initCause(exception);
            throw error;
         }
         finally {
            connectionManager.closeSQLStatement(statement);
         }
      }

      // Return the set of roles assigned to the user.
      Group[] result = {group};
      // The result always holds exactly one group, which is empty for the unauthenticated
      // identity.
      return result;
   }

   /**
    * Defines a user validation data object.
    */
   private static final class UserValidationData {

      /**
       * Logical field.
       */
      final boolean isValid;
      final boolean isLocal;
      /**
       * Null for local users and for users absent from the database.
       */
      final String externalKey;

      /**
       * Constructs the user validation data object.
       *
       * @param isValid <code>true</code> only if the user name exists in the database.
       * @param isLocal <code>true</code> only if the user is using the local security mode.
       */
      UserValidationData(boolean isValid, boolean isLocal, String externalKey) {
         this.isValid = isValid;
         this.isLocal = isLocal;
         this.externalKey = externalKey;
      }
   }

   /**
    * Allow dependency injection of the connection manager.
    */
   public void setConnectionManager(ConnectionManager connectionManager) {
      // initialize always creates its own manager, so call this afterwards for the injected one to
      // take effect.
      this.connectionManager = connectionManager;
   }
}
