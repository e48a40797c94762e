/*
 * After a logout, revokes the user's OAuth2 access token and then lets the parent redirect to the
 * target URL. It rebuilds an OAuth2 authentication from the request parameters and the logged-out
 * user, and asks the token services for the token stored under it. The lookup only finds a token
 * when parameters such as client_id and scope match those the token was issued with. A logout by a
 * non-null user is audited before the redirect.
 */
package com.sysavio.neptune.sso.oauth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.web.authentication.AbstractAuthenticationTargetUrlRequestHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

/**
 * Logout success handler that revokes the user's access token,
 * audits the logout and redirects to the target URL.
 */
public class NeptuneUrlLogoutSuccessHandler extends AbstractAuthenticationTargetUrlRequestHandler
        implements LogoutSuccessHandler {

    private DefaultTokenServices tokenServices;
    private OAuth2RequestFactory oAuth2RequestFactory;
    private UserLoginLogoutAuditHelper userLoginLogoutAuditHelper;

    /**
    * Do these two things when the logout success URL is called
    * (1) Revoke the access token for this user and request instance
    * (2) Redirect the user to the target URL
    */
    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        //Invalidate the token.
        Map<String, String[]> parameters = request.getParameterMap();
        // Only the first value of each parameter is kept: "scope=a&scope=b" gives scope "a".
        Map<String, String> newparameters = new HashMap<>();
        for (String key : parameters.keySet()) {
            final String value = parameters.get(key)[0];
            newparameters.put(key, value);
        }

        // The factory reads client_id, scope and similar parameters from the flattened map to form
        // the authorization request.
        AuthorizationRequest authorizationRequest = getOAuth2RequestFactory().createAuthorizationRequest(newparameters);
        OAuth2Request storedOAuth2Request = getOAuth2RequestFactory().createOAuth2Request(authorizationRequest);
        // A null authentication makes this a client-only OAuth2Authentication.
        OAuth2Authentication oauth2Auth = new OAuth2Authentication(storedOAuth2Request, authentication);
        final OAuth2AccessToken accessToken = tokenServices.getAccessToken(oauth2Auth);
        // When no token is stored for this authentication, nothing is revoked and the logout
        // continues.
        if (accessToken != null) {
            tokenServices.revokeToken(accessToken.getValue());
        }

        // If logout for authenticated user, audit message to logout.
        if (authentication != null) {
            userLoginLogoutAuditHelper.logAuditMessage(request, authentication.getName(), "{\"Status\":\"Success\"}", "Logout");
        }

        // Runs last: the parent works out the target URL and redirects, but skips the redirect
        // when the response is already committed.
        super.handle(request, response, authentication);
    }

    public void setTokenServices(DefaultTokenServices tokenServices) {
        this.tokenServices = tokenServices;
    }

    public OAuth2RequestFactory getOAuth2RequestFactory() {
        return oAuth2RequestFactory;
    }

    public void setOAuth2RequestFactory(OAuth2RequestFactory oAuth2RequestFactory) {
        this.oAuth2RequestFactory = oAuth2RequestFactory;
    }

    public void setUserLoginLogoutAuditHelper(UserLoginLogoutAuditHelper userLoginLogoutAuditHelper) {
        this.userLoginLogoutAuditHelper = userLoginLogoutAuditHelper;
    }

}
