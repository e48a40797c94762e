package com.ericsson.neptune.i18n;

import com.sysavio.neptune.i18n.service.I18nResourceService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helper class for providing I18n locale information.
 *
 */
public final class I18nLocaleUtil {
    private static final Logger LOGGER = Logger.getLogger(I18nLocaleUtil.class);
    public static final String DEFAULT_LOCALE = "en_US";
    public static final String DEFAULT_LOCALE_KEY = "locale";
    public static final String STRUTS_LOCALE_KEY = "org.apache.struts.action.LOCALE";
    public static final String SPRING_LOCALE_SESSION_ATTRIBUTE_NAME = "SessionLocaleResolver.LOCALE";
    public static final String I18N_SERVICE_KEY = "com.sysavio.neptune.i18n.service.I18nResourceService";
    // Same session attribute name as the session mutex of Spring's WebUtils.
    private static final String SESSION_MUTEX_ATTRIBUTE = "org.springframework.web.util.WebUtils.MUTEX";

    private I18nLocaleUtil() {
    }

    public static Locale getDefaultLocale() {
        return Locale.US;
    }

    /**
     * No exceptions will be thrown. Will just return default "en_US" locale if something is wrong with input param.
     *
     * @param localeStr should be in format of language_country,eg. fr_FR
     * @return Locale parsed from input string.
     */
    public static Locale toLocale(final String localeStr) {
        // The default is returned only when parsing throws IllegalArgumentException.
        Locale locale = getDefaultLocale();

        try {
            // "fr_FR" parses to French/France. "fr-FR" uses the wrong separator, is rejected by
            // the parser, and falls back to en_US.
            locale = LocaleUtils.toLocale(localeStr);
        }
        catch (IllegalArgumentException e) {
            LOGGER.debug("Invalid locale: " + e.getMessage() + "\n Fall back to default locale: " + DEFAULT_LOCALE, e);
        }

        return locale;
    }

    /**
     * No exceptions will be thrown.
     *
     * @param localeCookie locale cookie.
     * @return Locale parsed from input cookie.
     */
    public static Locale readLocaleSafely(final Cookie localeCookie) {
        Locale locale = getDefaultLocale();

        // A missing cookie or an empty value keeps the default without attempting to parse.
        if ((localeCookie != null) && StringUtils.isNotEmpty(localeCookie.getValue())) {
            locale = I18nLocaleUtil.toLocale(localeCookie.getValue());
        }

        return locale;
    }

    /**
     * Validate input locale value.
     *
     * @param providedLocales list of provided locale strings.
     * @param localeValue the locale value which will be validated.
     * @return true if the locale value is valid.
     */
    public static boolean validateLocale(final Set<String> providedLocales, final String localeValue) {
        // cannot check empty string
        if (StringUtils.isBlank(localeValue) || (providedLocales == null)) {
            return false;
        }

        try {
            // The format is checked first, so a malformed value is rejected even if the set
            // happens to contain it. Membership below is an exact, case-sensitive string match.
            LocaleUtils.toLocale(localeValue);
        }
        catch (IllegalArgumentException e) {
            LOGGER.debug("Invalid locale: " + e.getMessage());
            return false;
        }

        return providedLocales.contains(localeValue);
    }

    /**
     * Get map of supported locale value and its description.
     *
     * @param service locale service; will fall back to default one if null or its map is null.
     * @return Map of locale value and its description.
     */
    public static Map<String, String> getLocaleMap(final I18nResourceService service) {
        Map<String, String> localeMap = new HashMap<>();

        if ((service != null) && (service.getAvailableLanguageMap() != null)) {
            // The service's map object is used directly, so the default entry below is put into
            // that same object.
            localeMap = service.getAvailableLanguageMap();
        } else {
            LOGGER.warn("Got null " + I18nResourceService.class.getName());
        }

        // This guarantees en_US is always a key, so DEFAULT_LOCALE always passes validateLocale
        // against this map's key set.
        if (!localeMap.containsKey(DEFAULT_LOCALE)) {
            localeMap.put(DEFAULT_LOCALE, "English - United States");
        }

        LOGGER.debug("Available locale: " + localeMap.toString());

        return localeMap;
    }

    /**
     * Retrieve cookie by its name.
     *
     * @param cookies cookies.
     * @param name cookie's name.
     * @return the first cookie with matched name in the cookies, or null if there is none.
     */
    public static Cookie getCookie(final Cookie[] cookies, final String name) {
        if (cookies == null) {
            return null;
        }

        // name must not be null. With duplicate cookie names, the first in array order wins.
        Optional<Cookie> match = Arrays.asList(cookies).stream().filter(c -> name.equals(c.getName())).findFirst();

        return match.isPresent() ? match.get() : null;
    }

    /**
     * Return mutex to lock on while changing the http session.
     *
     * @param session http session
     * @return mutex.
     */
    public static Object getSessionMutex(HttpSession session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null");
        }

        Object mutex = session.getAttribute(SESSION_MUTEX_ATTRIBUTE);

        // Without Spring's mutex attribute, the session object itself is used as the lock.
        if (mutex == null) {
            mutex = session;
        }

        return mutex;
    }

    /**
     * get locale that is unique in the current thread.
     *
     * @return current locale
     */
    public static String getThreadScopeLocaleValue() {
        return ThreadScopeLocaleHolder.getInstance().getThreadScopeLocaleValue();
    }

    /**
     * get locale that is unique in the current thread.
     *
     * @return current locale
     */
    public static Locale getThreadScopeLocale() {
        // A thread that has never been set yields en_US, from the holder's initial value.
        return toLocale(getThreadScopeLocaleValue());
    }
}
