package com.ericsson.neptune.security.authprovider;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Set;

/**
 * The answer of the provider's token validation: the token's user, client, scope and seconds left,
 * or an error code and message. Fields left unset are left out of the JSON, so an error answer
 * holds only error_code and error_message.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TokenInfo implements com.sysavio.neptune.sso.mvc.TokenInfo {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String user_name;
    private String client_id;
    private Set<String> scope;
    private long expires_in;
    private long error_code;
    private String error_message;

    @Override
    public String getUser_name() {
        return user_name;
    }

    @Override
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @Override
    public String getClient_id() {
        return client_id;
    }

    @Override
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    @Override
    public Set<String> getScope() {
        return scope;
    }

    @Override
    public void setScope(Set<String> scope) {
        this.scope = scope;
    }

    @Override
    public long getExpires_in() {
        return expires_in;
    }

    @Override
    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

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

    /**
     * @return this token information as a JSON object
     */
    public String toJson() throws JsonProcessingException {
        return MAPPER.writeValueAsString(this);
    }
}
