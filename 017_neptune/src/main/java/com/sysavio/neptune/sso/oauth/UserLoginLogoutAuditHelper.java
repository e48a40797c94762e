package com.sysavio.neptune.sso.oauth;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Writes the audit record of a login or logout on the provider: the action, the user, the client's
 * IP address(es) and the outcome given as JSON by the handlers.
 */
public class UserLoginLogoutAuditHelper {

    private static final Logger LOGGER = Logger.getLogger(UserLoginLogoutAuditHelper.class);

    /**
     * @param request the login or logout request
     * @param user the user name, as submitted or as authenticated
     * @param json the outcome, e.g. {"Status":"Fail", "Reason":"..."}
     * @param action "Login" or "Logout"
     */
    public void logAuditMessage(HttpServletRequest request, String user, String json, String action) {
        String clientIP = request.getHeader("X-Forwarded-For");
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("[User login/logout] [").append(action).append("] ");
        logInfo.append("User ").append(user).append(" IP address(es): ");
        logInfo.append(request.getRemoteAddr());
        logInfo.append((clientIP != null && !clientIP.isEmpty()) ? (", " + clientIP) : "");
        logInfo.append(" Result: ").append(json);
        LOGGER.info(logInfo.toString());
    }
}
