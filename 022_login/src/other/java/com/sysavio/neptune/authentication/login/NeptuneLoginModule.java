package com.sysavio.neptune.authentication.login;

import com.sysavio.neptune.authentication.entity.IAuthenticationResponse;
import com.sysavio.neptune.authentication.entity.IRole;
import com.sysavio.neptune.authentication.entity.IUser;
import com.sysavio.neptune.authentication.service.IAuthenticationService;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

/**
 * JBoss login module that checks the password against the Neptune authentication service instead
 * of a stored password. Roles are the default list plus the roles of the user the service returns.
 */
public class NeptuneLoginModule extends UsernamePasswordLoginModule
{
	/** The logger */
    private static final Logger logger = Logger.getLogger(NeptuneLoginModule.class);
    
    /** The common user to populate for unauthenticated requests */
    private static final String UNAUTHENTICATED_IDENTITY = "_CMSApplication_";
    
	/** The user authentication response from the neptune authentication service */
	protected transient IAuthenticationResponse response = null;
    
    /* (non-Javadoc)
     * @see org.jboss.security.auth.spi.UsernamePasswordLoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
     */
    @Override
    public void initialize(@SuppressWarnings("rawtypes") Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options )
    {
    	super.initialize(subject, callbackHandler, sharedState, options);
        
		// Clears any earlier response so that getRoleSets only sees the result of this login
		// attempt.
		this.response = null;
        
        // If this has not done so already, create the Principal which will represent unauthenticated callers
        if( (super.unauthenticatedIdentity == null ) )
        {
        	try
    		{
    			// Only used when no unauthenticated identity was configured through the options.
    			// Failure here aborts initialization.
    			super.unauthenticatedIdentity = createIdentity(UNAUTHENTICATED_IDENTITY);
    		}
    		catch (Exception e)
    		{
    			String msg = "Failure creating the required unauthenticated identity: " + e.getMessage();
    			logger.error(msg,e);
    			throw new RuntimeException(msg,e);
    		}
        }
    }
    
	/* (non-Javadoc)
	 * @see org.jboss.security.auth.spi.UsernamePasswordLoginModule#getUsersPassword()
	 */
	@Override
	protected String getUsersPassword() throws LoginException
	{
		// NOT NEEDED
		return "";
	}

	/* (non-Javadoc)
	 * @see org.jboss.security.auth.spi.UsernamePasswordLoginModule#validatePassword(java.lang.String, java.lang.String)
	 */
	@Override
	protected boolean validatePassword(String inputPassword, String expectedPassword)
    {
		// LOGIN IS PROTECTED
    	return authenticateUserSecure(inputPassword);
    }
    
	/* (non-Javadoc)
	 * @see org.jboss.security.auth.spi.UsernamePasswordLoginModule#getRoleSets()
	 */
	@Override
	protected Group[] getRoleSets() throws LoginException
    {
        SimpleGroup roleSet = new SimpleGroup("Roles");

        try
        {
            // Get the roles associated with this user (if properly authenticated)

            // First, add the default roles
            String defaultRoles = getDefaultRoles();
            if( defaultRoles != null )
            {
                // The default list is comma-separated, and blank entries are skipped. For example,
                // "a, ,b" gives the roles a and b.
                for( String defaultRole : defaultRoles.split(",") )
                {
                    if( defaultRole != null && defaultRole.trim().length() > 0)
                    {
                        roleSet.addMember(super.createIdentity(defaultRole.trim()));
                    }
                }
            }

            // Add the user roles (if any)
            IUser authenticatedUser = response != null ? response.getAuthenticatedUser() : null;
            // Without a successful authentication response, the group holds only the default
            // roles.
            if( authenticatedUser != null )
            {
                Set<IRole> neptuneRoles = authenticatedUser.getRoles();
                for (IRole neptuneRole : neptuneRoles)
                {
                    Principal pRole = super.createIdentity(neptuneRole.getName());
                    roleSet.addMember(pRole);
                }
            }
        }
        catch( Exception e )
        {
            logger.error( "Failure getting the roles for user: " + getUsername(), e);
            // Any failure while building roles fails the login. Only the cause's message is
            // carried into the LoginException.
            throw new LoginException( "Failed to get the list of user roles: " + e.getMessage());
        }
   
        return new Group[] {roleSet};
    }
    
    /**
     * Authenticates the user using the Neptune authentication service.<br>
     * The call to that service is made within a secured client context that is
     * established before the call and released afterwards.
     * @param password The user's password
     * @return TRUE if the user successfully logs in, FALSE otherwise
     */
    private boolean authenticateUserSecure(String password)
    {
    	logger.debug("Attempting to securely login user: " + getUsername());
    	this.response = null;
    	boolean authenticated = false;

    	try
		{
			// First, we need to get an authenticated identity for this request

            SecurityClient client = SecurityClientFactory.getSecurityClient();
            // Logs in with no principal or credential so that the service call runs inside a
            // client security context.
            client.setSimple(null, null);
            client.login();

            try
            {
            	// Once we are authenticated, try to log in this user to our system
            	authenticated = authenticateUser(password);
            	logger.debug("Secure login for User: " + getUsername() + " has " + (authenticated ? "succeeded." : "failed."));
            }
            finally
            {
                // Release identity 
                try
                {
                    // Runs in finally so the context is released even if authentication throws. A
                    // logout failure is only logged and does not change the result.
                    client.logout();
                }
                catch(Exception e)
                {
            		String errMsg = "Failure when ending secure context for calling authentication service.";
            		logger.warn( errMsg, e);
                }
            }
		}
		catch (Exception e)
		{
    		// Any failure to set up the context yields false, so the caller sees a failed login
    		// rather than an exception.
    		String errMsg = "Failed to obtain secured context before calling authentication service.";
    		logger.error( errMsg, e);
		}
    
    	return authenticated;
    }
    
    /**
     * Authenticates the user using the Neptune authentication service. The username is
     * obtained from the parent.
     * @param password The user's password
     * @return TRUE if the user logs in. FALSE otherwise
     */
    private boolean authenticateUser( String password )
    {
    	this.response = null;
    	boolean authenticated = false;
    	
    	try
    	{
	    	String username = getUsername();  // from the base class
	    	IAuthenticationService service = getAuthenticationService();
	    	this.response = service.authenticateUser(username, password);
	    	// A null response throws here and is caught below, so the result is false.
	    	authenticated = this.response.isAuthenticationSuccessful();
    	}
    	catch (Exception e)
		{
    		logger.error("Failed to authenticate user using neptune authentication service.",e);
    		authenticated = false;
		}
    	
    	return authenticated;
    }
    
    /**
     * Obtains the Neptune authentication service proxy using JNDI look up.
     * @return The authentication service
     */
    private IAuthenticationService getAuthenticationService()
    {
    	IAuthenticationService service = null;
    	InitialContext ctx = null;
    	
    	try
    	{
	    	String jndiName = getAuthenticationServiceJNDIName();
	    	
			ctx = new InitialContext();
			service = (IAuthenticationService) ctx.lookup(jndiName);
    	}
    	catch (Exception e)
    	{
    		// Wrapped and rethrown. authenticateUser catches it, so a failed lookup becomes a
    		// failed login.
    		throw new RuntimeException("Failed to call neptune authentication service." , e);
    	}
    	finally
    	{
    		if( ctx != null )
    		{
    			try
    			{
    				ctx.close();
    			}
    			catch (Exception e)
    			{
    				logger.warn("Failure closing the naming context.", e);
    			}
    		}
    	}
    	
    	return service;
    }
    
    /**
     * Obtains the list of default roles
     * @return The list of roles.
     */
    private String getDefaultRoles()
    {
    	return "cmsrole";
    }
    
    /**
     * The JNDI name of the Neptune authentication service
     * @return The service JNDI name
     */
    private String getAuthenticationServiceJNDIName()
    {
    	return "/cms/AuthenticationService/local";
    }
    	

}
