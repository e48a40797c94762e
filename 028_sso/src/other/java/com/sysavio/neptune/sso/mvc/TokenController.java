/*
 * Answers /oauth/validate with whether an OAuth2 access token is known to the TokenStore and not
 * yet expired. The token store must be set through setTokenStore before any request arrives.
 */
package com.sysavio.neptune.sso.mvc;

import java.util.Map;

import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TokenController {

    private TokenStore tokenStore;

    /***
     * 
     * Method is used to check whether the access_token is valid
     * @param parameters
     * @return true if the access token is valid else false
     * @throws Exception
     */
    @RequestMapping(value = "/oauth/validate")
    public @ResponseBody
    Boolean validateAccessToken(@RequestParam Map<String, String> parameters) throws Exception {
        // Becomes true only when the token is in the request, is found in the store and has not
        // expired; every other case returns false.
        Boolean isExpired = false;
        // Reads the access_token request parameter; without it no store lookup is made.
        String tokenValue = parameters.get("access_token");
        if (null != tokenValue) {
            OAuth2AccessToken accessToken = tokenStore.readAccessToken(tokenValue);
            if (null != accessToken) {
                if (!(accessToken == null || accessToken.isExpired())) {
                    isExpired = true;
                }
            }
        }
        return isExpired;
    }

    public void setTokenStore(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }
}
