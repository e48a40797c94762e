package com.sysavio.neptune.sso.auth;

import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.sql.DataSource;

/**
 * Active directory authentication service implementation.
 * 
 * Local CMS users are checked against the password stored in the neptune database,
 * all other users are authenticated against active directory.
 * 
 */
public class ActiveDirectoryAuthenticationService implements IAuthenticationService {

	//Constants
	private static final String CONFIG_FILE_NAME = "ActiveDirectory.properties";

	//Members
	private String adUrl;	//Active directory provider URL
	private String defaultDomain;	//Default domain name
	private DataSource ds;
	private AuthenticationDao dao;

	//Methods
	
	/**
	 * Constructor.
	 */
	public ActiveDirectoryAuthenticationService()
	{
		super();
		readConfiguration();
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.sso.auth.IAuthenticationService#setNeptuneDataSource(javax.sql.DataSource)
	 */
	public void setNeptuneDataSource(DataSource ds)
	{
		this.ds = ds;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.sso.auth.IAuthenticationService#authenticate(java.lang.String, java.lang.String)
	 */
	public void authenticate(String userName, String password) throws AuthenticationException 
	{
		if(userName == null || userName.isEmpty())
		{
			throw new AuthenticationException("User name is blank.");
		}
		
		if(password == null || password.isEmpty())
		{
			throw new AuthenticationException("Password is blank.");
		}
		
		if(dao == null)
		{
			dao = new AuthenticationDao(ds);
		}
		
		UserInfo user = null;
		try
		{
			user = dao.findUser(userName);
		}
		catch(Exception ex)
		{
			throw new AuthenticationException("Internal server error.", ex);
		}
		
		if(user == null)
		{
			throw new AuthenticationException("Invalid user name.");
		}
		
		if(!user.isActive)
		{
			throw new AuthenticationException("User is inactive.");
		}
		
		boolean isLocal = (user.externalKey == null || user.externalKey.isEmpty()) &&
							(user.password != null && !user.password.isEmpty());
		if(isLocal)
		{
			String encPassword = DefaultAuthenticationService.encryptPassword(password);
			if(encPassword.equalsIgnoreCase(user.password) == false)
			{
				throw new AuthenticationException("Invalid password");
			}
		}
		else
		{
			String logon = userName;
			if(user.externalKey != null && !user.externalKey.isEmpty())
			{
				logon = user.externalKey;
			}
			if(containsDomain(logon) == false)
			{
				logon = logon + "@" + defaultDomain;
			}
			authenticateAD(logon, password);
		}
	}
	
	//Check if the given logon string (login, login@domain or domain\login) contains domain
	private boolean containsDomain(String value)
	{
		if(value == null)
		{
			return false;
		}
		int idx = value.indexOf('\\');
		if(idx > 0)
		{
			return true;
		}
		
		idx = value.indexOf('@');
		if(idx > 0)
		{
			//idx > 0 because it must not be first character
			//email must be in form of [local part]@[domain] so lets make sure '@' is not the first character.
			return true;
		}
		return false;
	}
	
	private void readConfiguration()
	{
		File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);		
		try
		{
			Properties properties  = new Properties();
			FileReader reader = new FileReader(configFile);
			try
			{
				properties.load(reader);
			}
			finally
			{
				reader.close();
			}
			adUrl = properties.getProperty("url");
			defaultDomain = properties.getProperty("defaultDomain");
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Failed to load properties file: " + configFile.getAbsolutePath(), ex);
		}
	}
	
	//Authenticate against active directory
	private void authenticateAD(String logon, String password) throws AuthenticationException
	{
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); 
		env.put(Context.PROVIDER_URL, adUrl); 
		env.put(Context.SECURITY_AUTHENTICATION, "simple"); 
		env.put(Context.SECURITY_PRINCIPAL, logon); 
		env.put(Context.SECURITY_CREDENTIALS, password); 
		
		DirContext ctx = null;
		try
		{
			ctx = new InitialDirContext(env);
		}
		catch (javax.naming.AuthenticationException ex) 
		{
			throw new AuthenticationException("Invalid user name or password.", ex);
		}
		catch(Exception ex)
		{
			throw new AuthenticationException("Internal server error.", ex);
		}
		finally
		{
			if(ctx != null)
			{
				try
				{
					ctx.close();
				}
				catch(Exception ex) {}
			}
		}
	}
}
