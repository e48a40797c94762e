/*
 * Handles login, logout and credential queries for a web session. Credential checks go to the
 * servlet container through request.login and request.logout, and roles come from an authorization
 * service that is looked up by name. The current request comes from the dispatcher's static
 * accessor, while the session is a field set by the constructor or setHttpSession, so a session
 * must be set before any public call. Login stores the user name in the session, and logout reads
 * it from there for its audit message. A normal logout also stamps the user's last-used date in
 * the database.
 */
package com.sysavio.neptune.ui.framework.server;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.ui.framework.client.Credentials;
import com.sysavio.neptune.ui.framework.client.LoginUiService;
import com.sysavio.neptune.usermgmt.internal.DataSourceProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.AuthenticationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Service implementation for the Login UI service
 * 
 *
 */
public class LoginUiServiceImpl implements LoginUiService, NeptuneRemoteService 
{
    /**
     * Delegates to the no-argument constructor and then binds the session that later session reads
     * and writes use.
     */
    public LoginUiServiceImpl(HttpSession httpSession)
    {
    	this();
    	setHttpSession(httpSession);
    }
    public LoginUiServiceImpl()
    {
    	
    }
    
    public String getRelativePath()
    {
    	return "service/loginService"; 
    }
    public Class<?> getServiceImplementation()
    {
    	return this.getClass();
    }
    
    @Override
    public List<String> login(String userName, String password) throws NeptuneException
    {
    	// The license is checked before any session state, so an invalid license rejects even an
    	// authenticated session without logging it out.
    	IConfigurationService configurationService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    	if(!configurationService.getProductInfo().isLicenseValid()){
			throw new AuthenticationException();
		}
    	// A login on an already authenticated session logs the current user out and still fails,
    	// so the caller must call login again on the now anonymous session.
    	if(isAuthenticated())
    	{
        	String loggedInUserName = getUserName();
    		logoutUser(false);
    		logMessage(LOGOUT_TYPE, loggedInUserName + " forced logout because of login attempt by " + userName + " on authenticated session on " + new Date());
    		throw new AuthenticationException();
    	}
        HttpServletRequest request = getRequest();
        try {
            // The container verifies the password; any ServletException becomes a bare
            // AuthenticationException and its message is dropped.
            request.login(userName, password);
        }
        catch (ServletException e) {
        	logMessage(LOGIN_TYPE, userName + " login failed on " + new Date());
            throw new AuthenticationException();
        }
    	logMessage(LOGIN_TYPE, userName + " successful login on " + new Date());
   	 	// Logout reads the name back from this attribute rather than from the authorization
   	 	// service.
   	 	getSession().setAttribute("username",userName);
        return getRoles();
    }
    
    @Override
    public void logout() throws NeptuneException
    {
        logout(false);
    }
    
    /**
     * With sessionTimeout false the user's last-used date is updated, and a database failure is
     * only logged so the logout still completes. A timeout skips that update. An unauthenticated
     * timeout writes no info line at all.
     */
    public void logout(boolean sessionTimeout) throws NeptuneException
    {
        if(isAuthenticated())
        {
	        // Both values must be read before logoutUser removes the username attribute; otherwise
	        // the message would print null.
	        String userName = getUserNameFromSession();
	        String userIPLogMessage = getUserIPFromSession();
	        logoutUser(sessionTimeout);
	        String message = null;
	        if(!sessionTimeout)
	        {
	        	message = userName + " successful logout on " + new Date() + " - " + userIPLogMessage;
	        	try
	        	{
	        		updateDateLastUsedByUsername(userName);
	        	} 
	        	catch (Exception ex)
	        	{
	        		logger.warn("Failed to update dateLastUsed for user: " + userName, ex);
	        	}	        	
	        }
	        else
	        {
				message = userName + " session timed out on " + new Date() + " - " + userIPLogMessage;
	        }
	        logMessage(LOGOUT_TYPE, message);		
        }
        else if (!sessionTimeout)
        {
        	logMessage(LOGOUT_TYPE, "User has already been logged out.");		
        }

        // Reads the session id again after the logout, so the session must still be set at this
        // point.
        if (sessionTimeout) {
        	// Log session invalidated
        	 logger.debug("Session[" + (getSession().getId()) + "] destroyed.");
        }
    }
    
    @Override
    public Credentials getCredentials() throws NeptuneException
    {
        // Credentials are built only for a request that carries a principal.
        if(!isAuthenticated())
        {
            throw new AuthenticationException();
        }
        return new Credentials(getUserName(), getRoles());
    }

    protected HttpSession getSession() { return httpSession; }
    public void setHttpSession(HttpSession httpSession) { this.httpSession = httpSession;}
    private boolean isAuthenticated()
    {
        // A request counts as authenticated exactly when the container reports a user principal
        // for it.
        if (getAuthentication() != null) {
            return true;
        }
        return false;
    }
    private void logoutUser(boolean sessionTimeout) throws NeptuneException
    {
        try {
        	// The attribute is removed before the container logout, so it is already gone if that
        	// logout throws. The ServletException is rethrown as a NeptuneException carrying only
        	// its message.
        	getSession().removeAttribute("username");
        	getRequest().logout();
        }
        catch (ServletException e) {
            logger.error(e);
            throw new NeptuneException(e.getMessage());
        }
    }
    private String getUserName()
    {
    	return getAuthorizationService().getUserName();
    }
    private String getUserNameFromSession()
    {
    	return (String)getSession().getAttribute("username");
    }
    /**
     * The remote address is always appended, which prints null if the attribute is absent. The
     * forwarded value is added after a comma only when it is non-null and non-empty.
     */
    private String getUserIPFromSession()
    {
    	String clientIP = (String)getSession().getAttribute("X-Forwarded-For");
    	String remoteAddr = (String)getSession().getAttribute("RemoteAddress");
    	StringBuilder logInfo = new StringBuilder();
    	logInfo.append("User IP address(es): ");
    	logInfo.append(remoteAddr);
    	logInfo.append(clientIP != null && !clientIP.isEmpty() ? ", " + clientIP : "");
    	
    	return logInfo.toString();
    }
    private List<String> getRoles() throws NeptuneException
    {
        // return a copy of the role list.
        return new ArrayList<String>(getAuthorizationService().getAuthorizedRoles());
    }
    private Principal getAuthentication()
    {
        return getRequest().getUserPrincipal();
    }
    private HttpServletRequest getRequest()
    {
        // Works only inside a call routed through the dispatcher, because the request comes from
        // its static accessor.
        return NeptuneRemoteServiceDispatcher.getRequest();
    }
    private void logMessage(String messageType, String message)
    {
        logger.info("[User login/logout] " + messageType + message);
    }
    
    private IAuthorizationService getAuthorizationService()
    {
        // The service is looked up once and cached in the field for later calls on this instance.
        if(authorizationService == null)
        {
            authorizationService = (IAuthorizationService)InjectionUtil.injectInstance(AUTH_SERVICE_NAME, IAuthorizationService.class);
        }
        return authorizationService;
    }
    

	/**
	 * A null name is rejected before the data source is looked up. The data source is fetched
	 * again on every call, and an unknown name updates zero rows without error. Connection and
	 * statement close via try-with-resources, and any SQLException goes to the caller.
	 */
	public void updateDateLastUsedByUsername(String username) throws SQLException {
		
		if(username == null) {
			throw new IllegalArgumentException("Invalid username input.");
		}
		
		String sql = "UPDATE wfs.cms_user SET datelastused = NOW() WHERE username = ?";
		dataSource = DataSourceProvider.getDataSource("java:/neptune/datasource");
		try(Connection conn = dataSource.getConnection();
			PreparedStatement st = conn.prepareStatement(sql)) 
		{
			st.setString(1, username);
			st.executeUpdate();
		}	
	}
    
	private static final Logger logger = Logger.getLogger(LoginUiServiceImpl.class);
    
    private DataSource dataSource;
    
    private static final String AUTH_SERVICE_NAME = "cms/AuthorizationService/local";
    /**
     * logMessage puts these prefixes directly before the text, so they carry their own trailing
     * space.
     */
    private static final String LOGIN_TYPE = "[login] ";
    private static final String LOGOUT_TYPE = "[logout] ";
    
    private IAuthorizationService authorizationService;
    private HttpSession httpSession;

}
