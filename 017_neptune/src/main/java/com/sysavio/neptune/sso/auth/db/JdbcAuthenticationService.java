/*
 * Checks a user name and password against user records loaded through AuthenticationDao from a
 * JDBC data source. The no-argument constructor reads the JNDI data source name from a properties
 * file in the Neptune configuration directory, looks the DataSource up and builds the DAO.
 * authenticate then rejects blank input, loads the user, checks the active flag and compares the
 * stored hash with the hex digest that encryptPassword computes.
 */
package com.sysavio.neptune.sso.auth.db;

import com.sysavio.neptune.sso.auth.AuthenticationException;
import com.sysavio.neptune.sso.auth.IAuthenticationService;
import com.sysavio.neptune.sso.auth.util.NeptuneUtil;
import com.sysavio.neptune.usermgmt.internal.DataSourceProvider;

import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Properties;

import javax.sql.DataSource;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class JdbcAuthenticationService implements IAuthenticationService {
	
	private static final Logger logger = Logger.getLogger(JdbcAuthenticationService.class);
	
	private static final String CONFIG_FILE_NAME = "JdbcAuthenticationService.properties";
	public static final String  DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";
	public static final String  PROP_DATASOURCE_NAME = "datasource.name";

	
	 // Instance variables
    //---------------------------------------------
	private String dataSourceName = DEFAULT_DATASOURCE_JNDI_NAME;
	/**
	 * Set by either constructor and only read by authenticate, so every user lookup goes through
	 * it.
	 */
	private AuthenticationDao dao;
	

	public JdbcAuthenticationService() {
		// Must run before the lookup so dataSourceName holds the configured name, or keeps the
		// default when the file cannot be read.
		readConfiguration();
		
		DataSource dataSource = DataSourceProvider.getDataSource(dataSourceName);
		
		dao = new AuthenticationDao(dataSource);
	}

	
	/**
	 * Skips the properties file and the JNDI lookup, so dataSourceName is never used on this path.
	 */
	public JdbcAuthenticationService(DataSource ds) {
		dao = new AuthenticationDao(ds);
	}

	
	private void readConfiguration() {
		File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
				
		try {
			Properties properties = new Properties();
			// A missing or unreadable file throws here and is caught below, leaving dataSourceName
			// at its default.
			try (FileReader reader = new FileReader(configFile)) {
				properties.load(reader);
			}
			dataSourceName = properties.getProperty(PROP_DATASOURCE_NAME, DEFAULT_DATASOURCE_JNDI_NAME);
			
			logger.info("Will use JNDI data source: " + dataSourceName);
		} catch (Exception ex) {
			// not fatal error
			logger.warn("Failed to load properties file: " + configFile.getAbsolutePath() + ", " + ex.getMessage());
			logger.warn("Will use default JNDI data source: " + dataSourceName);
		}
	}
	
	
	@Override
	public void authenticate(String userName, String password)
			throws AuthenticationException {
		
		// Validate parameters
		if (userName == null || userName.isEmpty()) {
			throw new AuthenticationException("User name is blank.");
		}
		
		if (password == null || password.isEmpty()) {
			throw new AuthenticationException("Password is blank.");
		}
		
		// Find the user info
		UserInfo user = null;
		
		try {
			// Any DAO failure becomes a generic internal error, with the cause kept.
			user = dao.findUser(userName);
		} catch (Exception ex) {
			throw new AuthenticationException("Internal server error.", ex);
		}
		
		// Check user's credentials
		if (user == null) {
			throw new AuthenticationException("Invalid user name.");
		} else if (!user.isActive) {
			throw new AuthenticationException("User is inactive.");
		} else if (user.password == null || user.password.isEmpty()) {
			throw new AuthenticationException("Invalid password");
		} else {
			// The stored password must be the hex digest; equalsIgnoreCase lets a lowercase stored
			// value match the uppercase hex returned by encryptPassword.
			String encPassword = encryptPassword(password);
			
			if(!encPassword.equalsIgnoreCase(user.password)) {
				throw new AuthenticationException("Invalid password");
			}
		}
		
	}

	
	public static String encryptPassword(String password) throws AuthenticationException {
		try {
			// The JDK name "SHA" selects SHA-1, so the 20-byte digest becomes 40 uppercase hex
			// characters; getBytes uses the platform default charset, so the hash depends on it.
			MessageDigest md = MessageDigest.getInstance("SHA");
	        md.update(password.getBytes());
	        
	        return DatatypeConverter.printHexBinary(md.digest());
		} catch (Exception ex) {
			throw new AuthenticationException("Internal server error.", ex);
		}
	}

}
