/*
 * Adapts an IAuthenticationService to Spring Security as an AuthenticationProvider. The
 * constructor reads neptune.properties from the Neptune configuration directory to choose the
 * implementation class, creates it reflectively and runs its @PostConstruct, or falls back to
 * JdbcAuthenticationService when no class is named. authenticate passes the token's name and
 * credentials to that service and, if the service returns normally, builds a new token that grants
 * a single fixed role.
 */
package com.sysavio.neptune.sso.auth.spring;

import com.sysavio.neptune.sso.auth.IAuthenticationService;
import com.sysavio.neptune.sso.auth.db.JdbcAuthenticationService;
import com.sysavio.neptune.sso.auth.util.NeptuneUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.CommonAnnotationBeanPostProcessor;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.util.Assert;

public class NeptuneAuthenticationProvider implements AuthenticationProvider {
	
	private static final Logger logger = Logger.getLogger(NeptuneAuthenticationProvider.class);
	
	private static final String CONFIG_FILE_NAME = "neptune.properties";
	private static final String OAUTH_ROLE = "ROLE_USER"; 	

	
	// Instance variables
	//---------------------------------------------
	private IAuthenticationService authService;
	
	
	//---------------------------------------------
	public NeptuneAuthenticationProvider() {
		// A read failure throws RuntimeException out of this constructor, while a missing file or
		// missing key gives null and the default service.
		String className = getAuthServiceClassNameFromConfiguration();		
		
		// A value of only whitespace counts as unset.
		if (className != null && !className.trim().isEmpty()) {
			authService = createAuthService(className);
			logger.info("Will use authentication service: " + className);
		} else {
			authService = new JdbcAuthenticationService();
			logger.info("Will use default authentication service (JdbcAuthenticationService)");
		}		
	}

	
	@Override
	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {
		// Any other token type fails here with IllegalArgumentException; supports tells Spring
		// which tokens to send.
		Assert.isInstanceOf(UsernamePasswordAuthenticationToken.class,
				authentication, "Only UsernamePasswordAuthenticationToken is supported");

		if (authService == null) {
			throw new AuthenticationServiceException("NeptuneAuthenticationProvider is not initialized.");
		}
		
		String userName = authentication.getName();
		// The cast fails with ClassCastException if the credentials are not a String.
		String password = (String)authentication.getCredentials();
		
		try {
			authService.authenticate(userName, password);
		} catch (Exception ex) {
			// Every failure from the service, including a wrong password or inactive user, is
			// rethrown as AuthenticationServiceException with the original exception as its cause.
			throw new AuthenticationServiceException("", ex);
		}
		
		// Reached only when the service returned without throwing.
		Authentication result = createSuccessAuthentication(authentication);
        return result;
	}

	
	@Override
	public boolean supports(Class<?> authentication) {
		 return (UsernamePasswordAuthenticationToken.class
		            .isAssignableFrom(authentication));
	}
	
	
	private Authentication createSuccessAuthentication(Authentication authentication) {
        // The principal is used as the credentials; the original details are kept
        List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>(1);
        // Every authenticated user gets this one role, whatever the service or user.
        authorities.add(new SimpleGrantedAuthority(OAUTH_ROLE));
        
        UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(
        		authentication.getPrincipal(), authentication.getPrincipal(), authorities);
        
        result.setDetails(authentication.getDetails());
        
        return result;
    }

	
	private String getAuthServiceClassNameFromConfiguration() {
		String className = null;
		File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
	
		try {
			// Only an existing regular file is read; otherwise className stays null. The key is
			// the full interface name, com.sysavio.neptune.sso.auth.IAuthenticationService.
			if (configFile.exists() && configFile.isFile()) {
				Properties properties = new Properties();
				try (FileReader reader = new FileReader(configFile)) {
					properties.load(reader);
				}
				
				// lookup property based on the interface name
				className = properties.getProperty(IAuthenticationService.class.getName());
			}
		} catch (Exception ex) {
			String msg = "Failed to load properties file: " + configFile.getAbsolutePath();
			logger.error(msg, ex);
			throw new RuntimeException(msg, ex);
		}
		
		return className;
	}
	
	
	private IAuthenticationService createAuthService(String className) {
		try {
			// The class must be visible to the calling thread's context class loader.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			
			// Requires an accessible no-argument constructor.
			Object instance = classLoader.loadClass(className).newInstance();
			// runs the implementation's @PostConstruct method, as a container would
			new CommonAnnotationBeanPostProcessor().postProcessBeforeInitialization(instance, className);
			
			// If the class does not implement the interface, the ClassCastException is wrapped
			// below like any other failure.
			return IAuthenticationService.class.cast(instance);
		} catch (Exception ex) {
			String msg = "Failed to instantiate IAuthenticationService implementation class: " + 
					className + ", error: " + ex.getLocalizedMessage();
			logger.error(msg, ex);
			// Propagates out of the constructor, so no provider is created without a working
			// service.
			throw new RuntimeException(msg, ex);
		}
	}
	
	
}
