/*
 * Serves the login page and picks its language. "/" redirects to /login. A GET of /login resolves
 * a locale from the locale cookie, the locale parameter and the browser's preferred locales,
 * checking each against the tags from OAuthI18nService plus en_US, and writes a year-long cookie
 * whenever that choice changes. LoginPageService then fills the view model. A GET of /login with
 * content type text/x-gwt-rpc goes to a separate handler that answers 302 with a short text body.
 */
package com.sysavio.neptune.sso.mvc;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.neptune.sso.service.LoginPageService;
import com.sysavio.neptune.sso.service.OAuthI18nService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class LoginController {
    private static final Logger LOGGER = Logger.getLogger(LoginController.class);

    private static final String LOGIN_PAGE = "login";

    @Autowired
    private OAuthI18nService oauthI18nService;

    @Autowired
    private LoginPageService loginService;

    @RequestMapping("/")
    public String homePage() {
        return "redirect:/login";
    }

    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public ModelAndView loginPage(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "locale", defaultValue = "en_US") String localeStr) {
        ModelAndView mv = new ModelAndView(LOGIN_PAGE);
        String localeKey = "locale";
        String paramLocale = request.getParameter(localeKey);
        Cookie localeCookie = I18nLocaleUtil.getCookie(request.getCookies(), localeKey);

        Locale locale = null;
        // The update runs when the cookie is missing or invalid, or when a valid parameter differs
        // from the cookie. Otherwise the existing cookie is valid and is read in the null check
        // below.
        if (shouldUpdateLocale(localeCookie, paramLocale)) {
            locale = getLocaleCookie(localeCookie, paramLocale, request.getLocales());

            LOGGER.debug("Setting locale to : " + locale);

            // Add the new locale cookie to the response
            localeCookie = new Cookie(localeKey, locale.toString());
            localeCookie.setSecure(true);
            // 365 days is 31,536,000 seconds. Path / makes the cookie visible across the
            // application, including the password pages that read it.
            localeCookie.setMaxAge((int) TimeUnit.DAYS.toSeconds(365));
            localeCookie.setPath("/");
            response.addCookie(localeCookie);
        }
        if (locale == null) {
            locale = I18nLocaleUtil.readLocaleSafely(localeCookie);
        }

        loginService.fillCommonParameterOfLoginPage(mv, locale, localeStr);

        return mv;
    }

    /**
     * Spring prefers this mapping over the plain GET handler when the request content type is
     * text/x-gwt-rpc. RPC clients therefore get status 302 and the text re-login rather than the
     * HTML page.
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET, consumes = "text/x-gwt-rpc")
    @ResponseBody
    public String redirectForRpcRequest(HttpServletRequest request, HttpServletResponse response) {
        LOGGER.debug("Send code 302 to redirect the login page for GWT-RPC : " + request.getContentType());
        response.setStatus(HttpStatus.FOUND.value());
        return "re-login";
    }

    /**
     * Maps offered locale tags to display names. A null service result falls back to an empty map,
     * and en_US is added when absent, so the key set is never empty.
     */
    private Map<String, String> getLocaleMap() {
        Map<String, String> localeMap = new HashMap<>();

        Map<String, String> availableLocales = oauthI18nService.getAvailableLanguageMap();

        if (availableLocales != null) {
            localeMap = availableLocales;
        }

        // Include always English
        if (!localeMap.containsKey("en_US")) {
            localeMap.put("en_US", "English - United States");
        }

        LOGGER.debug("Available locale: " + localeMap.toString());

        return localeMap;
    }

    private boolean shouldUpdateLocale(Cookie localeCookie, String paramLocale) {
        Set<String> providedLocales = getLocaleMap().keySet();
        boolean isValidLocaleCookieInProvidedLocales = localeCookie != null && I18nLocaleUtil.validateLocale(providedLocales, localeCookie.getValue());
        if (!isValidLocaleCookieInProvidedLocales) {
            return true;
        }

        // localeCookie is non-null here, because a null cookie already returned true above.
        boolean isValidParamLocaleNotSameAsLocaleCookie = I18nLocaleUtil.validateLocale(providedLocales, paramLocale) && !localeCookie.getValue().equals(paramLocale);
        if (isValidParamLocaleNotSameAsLocaleCookie) {
            return true;
        }

        return false;
    }

    // Returns a valid locale that was extracted from the cookie and/or param locale strings
    private Locale getLocaleCookie(Cookie localeCookie, String paramLocale, Enumeration<Locale> browserLocales) {
        String locale = "en_US";
        String oldLocale = null;
        Set<String> providedLocales = getLocaleMap().keySet();
        
        boolean isValidLocaleCookieInProvidedLocales = localeCookie != null && I18nLocaleUtil.validateLocale(providedLocales, localeCookie.getValue());
        
        // If exists a valid Cookie take this value if not, let's try to get it from browser
        if (isValidLocaleCookieInProvidedLocales) {
        	locale = oldLocale = localeCookie.getValue();
        }

        // Precedence is: a valid parameter that differs from the cookie, then a valid cookie, then
        // the first valid browser locale, then en_US. Example: no cookie, an invalid parameter,
        // browser order fr_FR then de_DE, and offered tags {en_US, de_DE}; the loop skips fr_FR
        // and picks de_DE.
        boolean isValidParamLocaleNotSameAsOldLocale = I18nLocaleUtil.validateLocale(providedLocales, paramLocale) && !paramLocale.equals(oldLocale);
        if (isValidParamLocaleNotSameAsOldLocale) {
            locale = paramLocale;
        } else if (oldLocale == null && browserLocales != null) {
            while(browserLocales.hasMoreElements()) {
                // Locale.toString gives underscore forms such as de_DE, the same shape as the
                // en_US key.
                String localeTag = browserLocales.nextElement().toString(); // best preferred locale
                LOGGER.debug("browser preferred locale tag contains: " + localeTag);
                if(I18nLocaleUtil.validateLocale(providedLocales, localeTag)){
                    locale = localeTag;
                    break;
                }
            }
        }
        return I18nLocaleUtil.toLocale(locale);
    }
}
