package com.sysavio.neptune.sso.auth.db;

/**
 * User information
 * 
 */
public class UserInfo {
	public String userName;

	public String password;	//Encypted password (SHA-1 has in hexadecimal format).
	
	//This field is used to determine if the user is from ActiveDirectory or not.
	//For local users the value is null or empty.
	//For ActiveDirectory users the value is user name used to logon to the active directory.
	public String externalKey;
	
	public boolean isActive;
}
