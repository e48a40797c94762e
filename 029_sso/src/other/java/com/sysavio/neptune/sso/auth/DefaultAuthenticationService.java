package com.sysavio.neptune.sso.auth;

import java.security.MessageDigest;

import javax.sql.DataSource;
import javax.xml.bind.DatatypeConverter;

/**
 * Default authentication provider that uses password stored encrypted in the neptune database.
 * This implementation is used for local CMS users only.
 */
public class DefaultAuthenticationService implements IAuthenticationService {

	//Members
	private DataSource ds;
	private AuthenticationDao dao;
	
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
		
		if(user.password == null || user.password.isEmpty())
		{
			throw new AuthenticationException("Invalid password");
		}
		
		String encPassword = encryptPassword(password);
		if(encPassword.equalsIgnoreCase(user.password) == false)
		{
			throw new AuthenticationException("Invalid password");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.sso.auth.IAuthenticationService#setNeptuneDataSource(javax.sql.DataSource)
	 */
	public void setNeptuneDataSource(DataSource ds)
	{
		this.ds = ds;
	}
	
	/**
	 * Generates a SHA-1 hash.
	 * @param password
	 * @return hash string in hexadecimal format.
	 * @throws exception on error.
	 */
	public static String encryptPassword(String password) throws AuthenticationException
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(password.getBytes());
			return DatatypeConverter.printHexBinary(md.digest());
		}
		catch(Exception ex)
		{
			throw new AuthenticationException("Internal server error.", ex);
		}
	}
}
