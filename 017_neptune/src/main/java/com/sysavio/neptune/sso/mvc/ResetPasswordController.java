/*
 * Serves the forgot-password, reset-password and post-reset login pages. Each handler reads the
 * language only from the locale cookie, through readLocaleSafely, with no parameter or browser
 * fallback, and takes localized texts from OAuthI18nService. /resetPassword asks LoginPageService
 * to resolve the token to a user name and shows either the reset form or the login page with an
 * invalid-token message. /redirectLogin shows the login page with a success or invalid-token
 * message, depending on the resetPasswordResponse parameter. /forgotPassword shows the request
 * form.
 */
package com.sysavio.neptune.sso.mvc;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.google.common.collect.ImmutableMap;
import com.sysavio.neptune.sso.service.LoginPageService;
import com.sysavio.neptune.sso.service.OAuthI18nService;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ResetPasswordController {

    private static final Logger LOGGER = Logger.getLogger(ResetPasswordController.class);

    private static final String PAGE_RESET_PASSWORD = "reset_password";
    private static final String PAGE_FORGOT_PASSWORD = "forgot_password";
    private static final String PAGE_LOGIN = "login";

    /**
     * Literal values compared against reset outcomes: success comes from the resetPasswordResponse
     * parameter, and invalid comes from the token lookup.
     */
    private static final String RESPONSE_SUCCESS = "success";
    private static final String RESPONSE_TOKEN_INVALID = "invalid";
    
    private static final String REQUEST_PARAM_RESET_PASSWORD_RESPONSE = "resetPasswordResponse";
    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_USER_NAME = "userName";
    private String localeKey = "locale";

    @Autowired
    private OAuthI18nService oauthI18nService;

    @Autowired
    private LoginPageService loginService;

    @GetMapping("/resetPassword")
    public ModelAndView resetPassword(HttpServletRequest request, HttpServletResponse response) {
    	Cookie localeCookie = I18nLocaleUtil.getCookie(request.getCookies(), localeKey);
        Locale locale = I18nLocaleUtil.readLocaleSafely(localeCookie);

        String token = request.getParameter(PARAM_TOKEN);
        // The service answers either the literal invalid or the user name that the token belongs
        // to. The request is passed along as well.
        String responseBody = loginService.getUserNameByToken(token, request);
        LOGGER.debug("responseBody = " + responseBody);
        if (RESPONSE_TOKEN_INVALID.equals(responseBody)) {
            ModelAndView mv = new ModelAndView(PAGE_LOGIN);
            // The key is spelled tokenInvaildMessage here and in the redirect handler, so the
            // login view must read that exact name.
            mv.addObject("tokenInvaildMessage", oauthI18nService.getLocalizedMsg("tokenInvalid", locale));
            // Passes the cookie locale's string form in the slot where LoginController passes the
            // request's locale parameter.
            loginService.fillCommonParameterOfLoginPage(mv, locale, locale.toString());
            return mv;
        } else {
        	ModelAndView mv = new ModelAndView(PAGE_RESET_PASSWORD);
            // The reset_password view receives the token and the resolved user name as the
            // attributes token and userName.
            mv.addObject(PARAM_TOKEN, token);
            mv.addObject(PARAM_USER_NAME,responseBody);

            localizeModelView(mv, locale);

            // A flag parameter equal to expired adds the expiry tip; any other value, or no flag,
            // leaves it out.
            if ("expired".equals(request.getParameter("flag"))) {
                String passwordExpiredTip = oauthI18nService.getLocalizedMsg("passwordExpiredTip", locale);
                mv.addObject("passwordExpiredTip", passwordExpiredTip);
            }
            return mv;
        }

    }

    @GetMapping("/redirectLogin")
    public ModelAndView redirectLogin(HttpServletRequest request, HttpServletResponse response) {
    	String resetPwResponse = request.getParameter(REQUEST_PARAM_RESET_PASSWORD_RESPONSE);
        Cookie localeCookie = I18nLocaleUtil.getCookie(request.getCookies(), localeKey);
        Locale locale = I18nLocaleUtil.readLocaleSafely(localeCookie);
        ModelAndView mv = new ModelAndView(PAGE_LOGIN);
        LOGGER.debug("redirect to login page with response:" + resetPwResponse);
        // Only the exact value success shows the success message. A missing or any other value
        // shows the invalid-token message.
        if (RESPONSE_SUCCESS.equals(resetPwResponse)) {
            mv.addObject("passwordResetSuccess", oauthI18nService.getLocalizedMsg("passwordResetSuccess", locale));
        } else {
            mv.addObject("tokenInvaildMessage", oauthI18nService.getLocalizedMsg("tokenInvalid", locale));
        }
        loginService.fillCommonParameterOfLoginPage(mv, locale, locale.toString());

        return mv;
    }

    @GetMapping("/forgotPassword")
    public ModelAndView forgotPassword(HttpServletRequest request, HttpServletResponse response) {

        Cookie localeCookie = I18nLocaleUtil.getCookie(request.getCookies(), localeKey);
        Locale locale = I18nLocaleUtil.readLocaleSafely(localeCookie);
        ModelAndView mv = new ModelAndView(PAGE_FORGOT_PASSWORD);
        // The forgot page uses the same message set as the reset page.
        localizeModelView(mv, locale);
        return mv;
    }

    /**
     * Set localization properties for model view.
     *
     * @param mv     model view will be added resource bundles for localize pages
     * @param locale locale of the language on the pages
     */
    private void localizeModelView(ModelAndView mv, Locale locale) {
        //Get localized message keys
        ImmutableMap<String, String> keyAttributeMap = new ImmutableMap.Builder<String, String>()
                .put("resetPasswordTip", "resetPasswordTip")
                .put("accountError", "accountErrorMessage")
                .put("emailSent", "emailSentMessage")
                .put("passwordRule", "passwordRuleTip")
                .put("unknowError", "unknowErrorMessage")
                .put("passwordNotMatchError", "passwordNotMatchErrorMessage")
                .put("resetPasswordTab", "resetPasswordTab")
                .put("usernameOrEmail", "usernameOrEmail")
                .put("usernameInput", "usernameInput")
                .put("newPasswordInput", "newPasswordInput")
                .put("confirmNewPasswordInput", "confirmNewPasswordInput")
                .build();

        // The service resolves these eleven pairs for the locale. addAllObjects puts every entry
        // of its result into the model, so the result's keys become the attribute names the views
        // read.
        Map<String, String> localizedMessagesMap = oauthI18nService.getLocalizedMessages(keyAttributeMap, locale);
        mv.addAllObjects(localizedMessagesMap);
    }
}
