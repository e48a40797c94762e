/*
 * Adapts Spring Security username/password logins to a pluggable IAuthenticationService. The
 * constructor reads neptune.properties from the Neptune configuration directory. The value keyed
 * by the interface's full class name picks the implementation; with no file or no value,
 * DefaultAuthenticationService is used. The chosen service gets the data source at construction.
 * authenticate delegates the check, then returns a new token holding one ROLE_USER authority.
 */
package com.sysavio.neptune.sso.auth;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.util.Assert;

/**
 * Neptune authentication provider used by Spring framework.
 * 
 */
public class NeptuneAuthenticationProvider implements AuthenticationProvider {
	
	//Constants
	private static final String CONFIG_FILE_NAME = "neptune.properties";

	//Members
	private IAuthenticationService authService;

	/**
	 * Constructor.
	 * @param dataSource : Data source used to query neptune database.
	 */
	public NeptuneAuthenticationProvider(DataSource dataSource)
	{
		super();
		
		// Throws RuntimeException when the product directory property is unset or the file cannot
		// be read, so construction fails instead of falling back to the default.
		String className = getAuthServiceClassNameFromConfiguration();
		// A value of only spaces counts as not configured.
		if(className == null || className.trim().isEmpty())
		{
			//User did not specify authentication service implementation class, use default.
			authService = new DefaultAuthenticationService();
		}
		else
		{
			authService = createAuthService(className);
		}
		if(authService != null)
		{
			authService.setNeptuneDataSource(dataSource);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.AuthenticationProvider#authenticate(org.springframework.security.core.Authentication)
	 */
	public Authentication authenticate(Authentication authentication) throws org.springframework.security.core.AuthenticationException 
	{
		Assert.isInstanceOf(UsernamePasswordAuthenticationToken.class, authentication,
				"Only UsernamePasswordAuthenticationToken is supported");
		
		if(authService == null) 
		{
			throw new AuthenticationServiceException("NeptuneAuthenticationProvider is not initialized.");
		}
		
		String userName = authentication.getName();
		// Assumes credentials are a String; another type fails here, outside the try.
		String password = (String)authentication.getCredentials();
		try
		{
			// Success returns nothing; rejection comes only as an exception, so reaching the next
			// line means the credentials were accepted.
			authService.authenticate(userName, password);
		}
		catch(Exception ex)
		{
			// Every failure, including the service's AuthenticationException, is wrapped, so the
			// reason is only reachable through getCause.
			throw new AuthenticationServiceException("", ex);
		}
		
		Authentication result = createSuccessAuthentication(authentication);
		return result;
	}

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.AuthenticationProvider#supports(java.lang.Class)
	 */
	public boolean supports(Class<?> authentication) {
		return (UsernamePasswordAuthenticationToken.class
				.isAssignableFrom(authentication));
	}

    private Authentication createSuccessAuthentication(Authentication authentication) 
    {
        List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>(1);
        authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
        
        // The three-argument constructor marks the token as authenticated.
        UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(authentication.getPrincipal(), authentication.getPrincipal(), authorities);
        result.setDetails(authentication.getDetails());
        return result;
    }
		
	private String getAuthServiceClassNameFromConfiguration()
	{
		String className = null;
		File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
		try
		{
			// A missing file is not an error; className stays null and the default service is
			// chosen.
			if(configFile.exists() && configFile.isFile())
			{
				Properties properties  = new Properties();
				try(FileReader reader = new FileReader(configFile))
				{
					properties.load(reader);
				}
				// The key is the interface's fully qualified name, e.g.
				// com.sysavio.neptune.sso.auth.IAuthenticationService.
				className = properties.getProperty(IAuthenticationService.class.getName());
			}
			return className;
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Failed to load properties file: " + configFile.getAbsolutePath(), ex);
		}
	}
	
	private IAuthenticationService createAuthService(String className)
	{
		try
		{
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// The class needs an accessible no-argument constructor.
			Object instance = classLoader.loadClass(className).newInstance();
			// A class not implementing the interface raises ClassCastException, rethrown below
			// with the class name.
			return IAuthenticationService.class.cast(instance);
		}
		catch(Exception ex)
		{
			String msg = "Failed to instantiate IAuthenticationService implementation class: " + className + ", error: " + ex.getLocalizedMessage();
			throw new RuntimeException(msg, ex);
		}
	}
}
