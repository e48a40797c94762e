/*
 * Describes the result of a token check: the user name, client id, scope and expiry of a valid
 * token, plus an error code and message.
 */
package com.sysavio.neptune.sso.mvc;

import java.util.Set;

public interface TokenInfo {

	public String getUser_name();
	
	public void setUser_name(String user_name);
	
	public String getClient_id();
	
	public void setClient_id(String client_id);
	
	public Set<String> getScope();
	
	public void setScope(Set<String> scope);
	
	public long getExpires_in();
	
	public void setExpires_in(long expires_in);

	/**
	 * The error fields sit beside the token fields, so one type can describe either outcome.
	 */
	public long getError_code();
	
	public void setError_code(long error_code);
	
	public String getError_message();
	
	public void setError_message(String error_message);

}
