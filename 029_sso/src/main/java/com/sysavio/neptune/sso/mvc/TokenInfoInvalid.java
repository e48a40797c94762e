/*
 * Holds a failed token check: only the error code and message are stored, while the token getters
 * return null or 0 and their setters discard the value.
 */
package com.sysavio.neptune.sso.mvc;

import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TokenInfoInvalid implements TokenInfo {
	
    private long error_code;

    private String error_message;
    
	@Override
	public long getError_code() {
		return error_code;
	}

	@Override
	public void setError_code(long error_code) {
		this.error_code = error_code;
	}

	@Override
	public String getError_message() {
		return error_message;
	}

	@Override
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	@Override
	@JsonIgnore
	public String getUser_name() {
		return null;
	}

	@Override
	public void setUser_name(String user_name) {
	}

	@Override
	@JsonIgnore
	public String getClient_id() {
		return null;
	}

	@Override
	public void setClient_id(String client_id) {
	}

	@Override
	@JsonIgnore
	public Set<String> getScope() {
		return null;
	}

	@Override
	public void setScope(Set<String> scope) {
	}

	/**
	 * Returns 0 because the primitive long return type cannot hold null.
	 */
	@Override
	@JsonIgnore
	public long getExpires_in() {
		return 0;
	}

	@Override
	public void setExpires_in(long expires_in) {
	}


}
