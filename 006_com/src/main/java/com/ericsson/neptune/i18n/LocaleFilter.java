package com.ericsson.neptune.i18n;

import com.ericsson.neptune.http.servlet.HttpServletUtil;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Locale filter that will check and make sure the proper locale setting is set in
 * the session to be used by the service classes.
 * 
 */
public class LocaleFilter implements Filter {
    
    private static final Logger LOGGER = Logger.getLogger(LocaleFilter.class);
    
    /** Key for locale service set in servlet context. */
    private static final String KEY_LOCALE_SERVICE = I18nResourceService.class.getName();
    
    @Override
    public void destroy() {
        LOGGER.debug("locale filter destroyed.");
    }
    
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
                    throws IOException, ServletException {
        
        if (!HttpServletUtil.isHttpServlet(servletRequest, servletResponse)) {
            LOGGER.debug(LocaleFilter.class.getName() + " not interrupting the request since "
                            + "either request or response is not of HTTP type");
            LOGGER.debug("Continuing with rest of the filters in the filter chain");
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        
        final String localeKey = I18nLocaleUtil.DEFAULT_LOCALE_KEY;
        
        // getSession() creates a session when none exists, so every HTTP request passing this
        // filter ends up with one.
        HttpSession session = request.getSession();
        // get locale cookie from request
        Cookie localeCookie = I18nLocaleUtil.getCookie(request.getCookies(), localeKey);
        // get locale stored in session
        String localeSession = (String) session.getAttribute(localeKey);
        // get available locales
        Set<String> providedLocales = getProvidedLocales(session.getServletContext());
        
        LOGGER.debug("locale in cookie: " + ((localeCookie == null) ? null : localeCookie.getValue())
                        + ", in session: " + localeSession);
        // should reset the session locale with cookie locale
        if (StringUtils.isBlank(localeSession) || shouldUpdateExistingLocale(localeCookie, localeSession,
                        providedLocales)) {
            // The cookie value is taken only if it is among the provided locales. For example,
            // cookie "de_DE" with no session locale stores en_US if "de_DE" is not offered.
            // With no cookie, en_US is used.
            String newLocale = (localeCookie == null
                            || !I18nLocaleUtil.validateLocale(providedLocales, localeCookie.getValue()))
                                            ? I18nLocaleUtil.DEFAULT_LOCALE : localeCookie.getValue();
            // Cookie "fr_FR" becomes Locale fr_FR, and locale.toString() stores the string "fr_FR"
            // back under the locale key.
            Locale locale = I18nLocaleUtil.toLocale(newLocale);
            // set locale in session with unique key value
            // lock on the mutex so that the session writes won't get mixed up
            // in case some particular use cases are having concurrent requests, which
            // shouldn't be the case actually.
            Object mutex = I18nLocaleUtil.getSessionMutex(session);
            
            // All three attributes are written under one lock, so the string key, Struts and
            // Spring see the same locale.
            synchronized (mutex) {
                // Set the String one to instruct the session locale storage.
                session.setAttribute(localeKey, locale.toString());
                // Set the locale object for Struts applications to read the session values.
                session.setAttribute(I18nLocaleUtil.STRUTS_LOCALE_KEY, locale);
                // Set the locale object for Spring applications to read the session values.
                session.setAttribute(I18nLocaleUtil.SPRING_LOCALE_SESSION_ATTRIBUTE_NAME, locale);
            }
            
            LOGGER.debug("Setting locale to " + locale.toString() + " in http session.");
        }
        
        // Update the locale setting only if it is not the
        // same as the thread scope locale value.
        if (!session.getAttribute(localeKey).equals(I18nLocaleUtil.getThreadScopeLocaleValue())) {
            ThreadScopeLocaleHolder.getInstance().setThreadScopeLocale((String) session.getAttribute(localeKey));
        }
        
        // return on to action chain
        filterChain.doFilter(request, response);
    }
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOGGER.debug("locale filter inited.");
    }
    
    /**
     * A helper method, to check should we override a proper existing locale value.
     * 
     * @param localeCookie Cookie
     * @param localeSession session locale value
     * @param providedLocales provided locale list.
     * @return true if the cookie locale is valid and differs from a valid session locale.
     */
    private boolean shouldUpdateExistingLocale(Cookie localeCookie, String localeSession,
                    Set<String> providedLocales) {
        // A null cookie, or one whose value is not a well-formed provided locale, never triggers
        // an update.
        boolean isValidLocaleCookieInProvidedLocales =
                        (localeCookie == null) ? false : I18nLocaleUtil.validateLocale(providedLocales,
                                        localeCookie.getValue());
                                        
        if (!isValidLocaleCookieInProvidedLocales) {
            // if cookie locale is not valid, then don't override.
            return false;
        }
        
        // Session "en_US" with cookie "fr_FR", both provided, gives true. Identical valid values
        // give false. An unsupported session value with a valid cookie gives true.
        boolean isLocaleCookieSameAsValidLocaleSession =
                        I18nLocaleUtil.validateLocale(providedLocales, localeSession)
                                        && localeSession.equals(localeCookie.getValue());
                                        
        if (isLocaleCookieSameAsValidLocaleSession) {
            // if both session locale and cookie locale are valid, with same
            // value, then don't override.
            return false;
        }
        
        // all other case, we should override existing
        // session locale.
        return true;
    }
    
    /**
     * Look up the i18n resource service from EJB and store it in the servlet context.
     * 
     * @param context servlet context.
     * @return locale service, or null if it could not be obtained.
     */
    private I18nResourceService updateLocaleServiceInContext(ServletContext context) {
        // If injection throws or yields null, null is returned, and getLocaleMap then falls back
        // to the en_US-only map.
        I18nResourceService i18nResourceService = null;
        
        try {
            // get it from EJB
            i18nResourceService = (I18nResourceService) InjectionUtil
                            .injectInstance("cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService");
        }
        catch (Exception e) {
            LOGGER.warn("Cannot inject " + I18nResourceService.class.getName() + ", exception: " + e.getMessage());
        }
        
        if (i18nResourceService == null) {
            LOGGER.warn("Got null " + I18nResourceService.class.getName() + " from EJB.");
            return null;
        }
        
        // put it to servlet context.
        context.setAttribute(KEY_LOCALE_SERVICE, i18nResourceService);
        
        return i18nResourceService;
    }
    
    /**
     * Get provided locales from servlet context.
     * 
     * @param context servlet context.
     * @return available locale key set(will get default map in case of any exception).
     */
    protected Set<String> getProvidedLocales(ServletContext context) {
        I18nResourceService i18nResourceService = null;
        
        try {
            // A missing attribute or any exception, including a failed cast, leaves null and
            // triggers a new lookup.
            i18nResourceService = (I18nResourceService) context.getAttribute(KEY_LOCALE_SERVICE);
        }
        catch (Exception e) {
            LOGGER.warn("Cannot get " + I18nResourceService.class.getName() + " Service from ServletContext.\n"
                            + e.getMessage());
        }
        
        // if the service is not in the context yet, try to obtain it and store it there.
        if (i18nResourceService == null) {
            i18nResourceService = updateLocaleServiceInContext(context);
        }
        
        // Only the keys are used. en_US is always among them, because getLocaleMap adds it.
        return I18nLocaleUtil.getLocaleMap(i18nResourceService).keySet();
    }
}
