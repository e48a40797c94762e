/*
 * Answers password-reset requests over HTTP GET. The "method" parameter picks one of four
 * handlers, and each handler writes one plain-text value as the whole response body. sendEmail and
 * resetTokenForExpiredPassword look up a user and check eligibility with canResetPassword, then
 * have ResetPasswordService store a new token in a shared Hazelcast map. getUserName and
 * resetPassword later read the user back from that map by token. resetPassword saves the new
 * password through the user manager and records an audit entry; the collaborators are static,
 * created on first use and shared by all servlet instances.
 */
package com.sysavio.neptune.server.dispatcher;

import com.ericsson.neptune.http.servlet.HttpServletUtil;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.server.service.ResetPasswordService;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.server.UserAuditor;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ResetPasswordHelperServlet extends HttpServlet {
    
    private static final long serialVersionUID = 8664333907376711686L;
    private static final Logger LOGGER = Logger.getLogger(ResetPasswordHelperServlet.class);
    
    /**
     * Fixed response words. Clients must tell them apart from other bodies, because getUserName
     * and resetTokenForExpiredPassword write a user name or a token, and resetPassword may write
     * validation messages.
     */
    private static final String RESPONSE_SUCCESS = "success";
    private static final String RESPONSE_ERROR = "error";
    private static final String RESPONSE_TOKEN_INVALID = "invalid";
    
    private static final String REQUEST_PARAM_METHOD = "method";
    private static final String REQUEST_PARAM_ACCOUNT = "account";
    private static final String REQUEST_PARAM_TOKEN = "token";
    private static final String REQUEST_PARAM_PASSWORD = "password";
    private static final String REQUEST_PARAM_USERNAME = "username";
    
    private static ResetPasswordService resetPasswordService = new ResetPasswordService();
    
    private static IUserManager userManager;
    private static AbstractAuditManager auditManager;
    private static UserAuditor auditor;
    
    private static IUserManager getUserManager() {
        if (userManager == null) {
            userManager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
        }
        return userManager;
    }
    
    private static AbstractAuditManager getAuditManager() {
        if (auditManager == null) {
            auditManager = AbstractAuditManager.getInstance();
        }
        return auditManager;
    }
    
    private static UserAuditor getAuditor() {
        if (auditor == null) {
            auditor = UserAuditor.getInstance();
        }
        return auditor;
    }
    
    
    /**
     * A blank method writes "error", but an unknown name hits the empty default case and leaves
     * the body empty. Any exception escaping a handler is only logged here, so the response stays
     * as the handler left it.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        String methodName = request.getParameter(REQUEST_PARAM_METHOD);
        try {
            if (StringUtils.isBlank(methodName)) {
                writeResult(response, RESPONSE_ERROR);
                return;
            }
            
            switch (methodName) {
                case "sendEmail":
                    sendEmail(request, response);
                    break;
                case "resetTokenForExpiredPassword":
                    resetTokenForExpiredPassword(request, response);
                    break;
                case "resetPassword":
                    resetPassword(request, response);
                    break;
                case "getUserName":
                    getUserName(request, response);
                    break;
                default:
            }
        } catch(Exception e) {
            LOGGER.error("Error in ResetPasswordHelpServlet.", e);
        }
    }
    
    /**
     * Writes the user name stored under the token. A missing, unknown or expired token finds no
     * entry, and the service returns null for a null or empty token, so every such case writes
     * "invalid".
     */
    public void getUserName(HttpServletRequest request, HttpServletResponse response) {
        String token = request.getParameter(REQUEST_PARAM_TOKEN);
        User user = resetPasswordService.getUserFromHazelcast(token);
        if (user == null) {
            writeResult(response, RESPONSE_TOKEN_INVALID);
            return;
        }
        
        writeResult(response, user.getUserName());
    }
    
    public void sendEmail(HttpServletRequest request, HttpServletResponse response) {
        final String account = request.getParameter(REQUEST_PARAM_ACCOUNT);
        if (StringUtils.isBlank(account)) {
            writeResult(response, RESPONSE_ERROR);
            return;
        }
        
        String baseUrl = HttpServletUtil.getBaseUrlFromRequest(request);
        User user = null;
        String accountTrim = account.trim();
        // An account in email form must match exactly one user. Zero matches, or several users
        // sharing the address, both write "error" rather than picking one.
        if (resetPasswordService.isEmailFormat(accountTrim)) {
            List<User> users = getUserManager().getUserByEmail(accountTrim);
            if (users.isEmpty()
                    || users.size() > 1) {
                writeResult(response, RESPONSE_ERROR);
                return;
            } else {
                user = users.get(0);
            }
        } else {
            // Anything not in email form is treated as a user name; a null result is rejected by
            // canResetPassword below.
            user = getUserManager().getUser(accountTrim);
        }
        
        if (!canResetPassword(user)) {
            writeResult(response, RESPONSE_ERROR);
            return;
        }
        
        // Send failures, including missing or malformed mail settings, reach the client only as
        // "error".
        try {
            resetPasswordService.doSendEmail(user, baseUrl);
        } catch (Exception e) {
            LOGGER.error("Error when sending email:" + e.getMessage(), e);
            writeResult(response, RESPONSE_ERROR);
            return;
        }
        writeResult(response, RESPONSE_SUCCESS);
    }
    
    /**
     * Uses the same eligibility rules as sendEmail but looks up by user name only, and returns the
     * new token in the body instead of mailing it.
     */
    public void resetTokenForExpiredPassword(HttpServletRequest request, HttpServletResponse response) {
        String account = request.getParameter(REQUEST_PARAM_ACCOUNT);
        if (StringUtils.isBlank(account)) {
            writeResult(response, RESPONSE_ERROR);
            return;
        }
        
        String accountTrim = account.trim();
        User user = getUserManager().getUser(accountTrim);
        
        if (!canResetPassword(user)) {
            writeResult(response, RESPONSE_ERROR);
            return;
        }
        
        String token = resetPasswordService.generateResetPasswordToken(user);
        writeResult(response, token);
    }
 
    public void resetPassword(HttpServletRequest request, HttpServletResponse response) {
        final String token = request.getParameter(REQUEST_PARAM_TOKEN);
        final String password = request.getParameter(REQUEST_PARAM_PASSWORD);
        final String username = request.getParameter(REQUEST_PARAM_USERNAME);
        
        if (StringUtils.isBlank(token) || StringUtils.isBlank(password) || StringUtils.isBlank(username)) {
            writeResult(response, RESPONSE_ERROR);
            return;
        }
        
        // The token is trimmed before lookup, and the stored user must carry the same trimmed user
        // name as the request, so a token issued for one account is refused for another.
        User user = resetPasswordService.getUserFromHazelcast(token.trim());

        if (user == null || !user.getUserName().equals(username.trim())) {
            writeResult(response, RESPONSE_TOKEN_INVALID);
            return;
        }
        
        // Check whether user is allowed to change password
        if (!canResetPassword(user)) {
            writeResult(response, RESPONSE_ERROR);
            return;
        }
            
        String result;
        try {
            // The password is trimmed before saving, so leading and trailing spaces are dropped.
            // The audit runs only after the update returns. A ValidationException skips the audit,
            // while any other exception from the update or the audit propagates to doGet, which
            // logs it and writes no body.
            user.setPassword(password.trim());
            getUserManager().updateUserWithoutRoleValidation(user, true);
            result = RESPONSE_SUCCESS;
            auditPasswordChanged(user, request);
        } catch (ValidationException e) {
            // Get error message of validation violation
            result = String.join(" ", e.getLocalizedValidationMessages());
            LOGGER.info("Validation error: " + result);
        }
        
        writeResult(response, result);
    }
    
    /**
     * The old side is an empty UiUser, so the auditor compares no values against the id, user name
     * and password just saved, and the resulting map is logged with the request.
     */
    private void auditPasswordChanged(final User user, HttpServletRequest request) {
        // convert persist User to UiUser
        UiUser oldUser = new UiUser();
        UiUser newUser = new UiUser();
        newUser.setId(user.getId());
        newUser.setUserName(user.getUserName());
        newUser.setPassword(user.getPassword());
        Map<String, String> delta = getAuditor().audit(oldUser, newUser);
        getAuditManager().logAudit(delta, request);
    }
    
    /**
     * Closes the writer after writing, so each handler writes once and then returns. An
     * IOException is only logged.
     */
    private void writeResult(HttpServletResponse servletResponse, String result) {
        try {
            PrintWriter writer = servletResponse.getWriter();
            writer.write(result);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            LOGGER.error("Error when write response result" + result, e);
        }
    }

    
    /**
     * A null user, for example an unknown account, is rejected here, so callers need no separate
     * null check.
     */
    private boolean canResetPassword(final User user) {
        if (user == null) {
            return false;
        }
        // Only active users without an external key may reset their password
        if (user.isActive()
                && StringUtils.isEmpty(user.getExternalKey())) {
            return true;
        }
        return false;
    }
}
