/*
 * Issues a fresh access token from an existing one. The OAuth2Authentication stored for the
 * access_token parameter is read from the TokenStore and handed to
 * DefaultTokenServices.createAccessToken, and the new token value is returned as the body. Both
 * collaborators are set through setters and must be in place before a request arrives.
 */
package com.sysavio.neptune.sso.mvc;

import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Can refresh previous token
 *
 */
@Controller
public class RefreshTokenController {
	private static final Logger LOGGER = Logger
			.getLogger(RefreshTokenController.class);

	private DefaultTokenServices tokenServices;

	private TokenStore tokenStore;

	public DefaultTokenServices getTokenServices() {
	        return tokenServices;
	}

	public void setTokenServices(DefaultTokenServices tokenServices) {
	        this.tokenServices = tokenServices;
	}

	public void setTokenStore(TokenStore tokenStore) {
	        this.tokenStore = tokenStore;
	}

	public TokenStore getTokenStore() {
	        return tokenStore;
	}

	@RequestMapping(value = "/refreshtoken", produces = "application/text;charset=UTF-8")
	public @ResponseBody String refreshToken(
			@RequestParam Map<String, String> parameters) {
		// An empty body signals failure. Any exception during lookup or creation is logged and
		// leaves the body empty.
		String accessToken = "";
		try {
			String tokenValue = parameters.get("access_token");
			// Logs only whether a token was supplied, never its value.
			LOGGER.debug("access_token present:" + (tokenValue != null));
			OAuth2Authentication auth2Authentication = this.getTokenStore()
					.readAuthentication(tokenValue);
			OAuth2AccessToken oAuth2AccessToken = tokenServices
					.createAccessToken(auth2Authentication);
			// A null token from the service also leaves the body empty.
			if (Objects.nonNull(oAuth2AccessToken)) {
				accessToken = oAuth2AccessToken.getValue();
			}

		} catch (Exception e) {
			LOGGER.error("Unable to refresh access token", e);
			accessToken = "";
		}
		LOGGER.debug("new access_token created:" + !accessToken.isEmpty());
		return accessToken;
	}
}
