/*
 * Tracks failed login attempts in memory, keyed by username and client IP, and decides whether a
 * pair is locked out. One shared instance holds a ConcurrentHashMap of AtomicInteger counters. The
 * failure handler increments them, isProviderLocked compares a count with the configured maximum,
 * and unLockAllProviders drops every counter for a username. Counts live only in this process, so
 * a restart clears them.
 */
package com.sysavio.neptune.sso.oauth;

import com.sysavio.neptune.sso.service.SettingsService;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NeptuneUserLockOutService {
    private static final NeptuneUserLockOutService INSTANCE = new NeptuneUserLockOutService();
    //User account lock out property
    private ConcurrentHashMap<String, AtomicInteger> providerConcurrentHashMap = new ConcurrentHashMap<String, AtomicInteger>();
    public static final String SPRING_SECURITY_FORM_USERNAME_KEY = "j_username";
    private String usernameParam = SPRING_SECURITY_FORM_USERNAME_KEY;
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String USER_NAME = "USER_NAME";
    private static final String delimeter = "&";
    protected final Log logger = LogFactory.getLog(getClass());

    private NeptuneUserLockOutService() {
    }

    public static synchronized NeptuneUserLockOutService getInstance() {
        return INSTANCE;
    }

    public void setProviderInvalidAttempts(HttpServletRequest request) {
        // A missing username parameter yields the key null&ip through string concatenation.
        String providerTemp = getProviderNameIPAddress(request.getParameter(usernameParam), request.getRemoteAddr());
        AtomicInteger totalAttempts = providerConcurrentHashMap.get(providerTemp);
        if (totalAttempts == null) {
            AtomicInteger created = new AtomicInteger();
            // putIfAbsent lets two concurrent first failures share one counter: the thread that
            // loses the race gets the winner's instance instead of its own, so no increment is
            // lost.
            totalAttempts = providerConcurrentHashMap.putIfAbsent(providerTemp, created);
            if (totalAttempts == null) {
                totalAttempts = created;
            }
        }
        totalAttempts.incrementAndGet();
        providerConcurrentHashMap.put(providerTemp, totalAttempts);
        logger.debug("Found invalid login attempts for the provider");
    }

    /**
     * Returns 0 for a pair with no recorded failures.
     */
    public Integer getProviderInvalidAttempts(HttpServletRequest request) {
        AtomicInteger totalAttempts = new AtomicInteger();
        totalAttempts = providerConcurrentHashMap.get(getProviderNameIPAddress(request.getParameter(usernameParam), request.getRemoteAddr()));
        if (totalAttempts == null) {
            return 0;
        }
        return totalAttempts.get();
    }

    public boolean isProviderLocked(HttpServletRequest request) {
        boolean isLockedUser = false;
        SettingsService sc = new SettingsService();
        Integer maxLoginAttempts = sc.getProviderMaxLoginAttempts();
        Integer invalidCount = getProviderInvalidAttempts(request);
        // With a maximum of 3, the third failure makes the count 3 and locks the pair; a maximum
        // of 0 locks every pair, even one with no failures.
        if (invalidCount >= maxLoginAttempts) {
            // Provider is locked 
            isLockedUser = true;
        }
        return isLockedUser;
    }

    public void unLockAllProviders(HttpServletRequest request) {
        String requestUserName = request.getParameter(usernameParam);
        String cachedUserName = "";
        String providerKey = "";
        for (Map.Entry<String, AtomicInteger> e : providerConcurrentHashMap.entrySet()) {
            providerKey = e.getKey();
            StringTokenizer providerNameToken = new StringTokenizer(providerKey, delimeter);
            if (providerNameToken.hasMoreTokens()) {
                // The username part of a key is the text before its first ampersand.
                cachedUserName = providerNameToken.nextToken(delimeter);
            }
            if (requestUserName.equals(cachedUserName)) {
                // Removing entries while iterating is allowed because ConcurrentHashMap iterators
                // are weakly consistent and do not throw ConcurrentModificationException.
                providerConcurrentHashMap.remove(providerKey);
                logger.debug("Provider is unlock from the system :providerKey:" + providerKey);
            }
        }
    }

    private String getProviderNameIPAddress(String userName, String ipAddress) {
        String userNameIPaddress = "";
        userNameIPaddress = userName + delimeter + ipAddress;
        return userNameIPaddress;
    }

    /**
     * Method to clear the session
     * @param request is http servlet object
     */
    public void clearSessionAttributes(HttpServletRequest request) {
        // Each getSession call returns the current session, or creates one if the request has
        // none.
        request.getSession().removeAttribute("neptune_sso_oauth2_principal");
        request.getSession().removeAttribute("webAuthentication");
        request.getSession().removeAttribute("bookmark");
        request.getSession().removeAttribute("username");
    }
}
