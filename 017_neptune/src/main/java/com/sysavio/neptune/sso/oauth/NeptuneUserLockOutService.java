/*
 * Tracks failed logins per username, taken from the j_username request parameter, in an in-memory
 * map owned by one process-wide instance. A failure is recorded with setProviderInvalidAttempts,
 * and isProviderLocked compares the stored count with the configured maximum. lockUser deactivates
 * the account through the user manager, and either removeUserFromCache overload drops the count.
 * Counts exist only in this object's map, so they are lost on restart.
 */
package com.sysavio.neptune.sso.oauth;

import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.sso.service.SettingsService;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NeptuneUserLockOutService {

	/**
	 * the global NeptuneUserLockOutService reference
	 */
	private static final NeptuneUserLockOutService INSTANCE = new NeptuneUserLockOutService();

	/**
	 * Maps username to its failure count; the concurrent map plus AtomicInteger values let
	 * parallel requests update counts without explicit locking.
	 */
	private ConcurrentHashMap<String, AtomicInteger> providerConcurrentHashMap = new ConcurrentHashMap<String, AtomicInteger>();

	public static final String SPRING_SECURITY_FORM_USERNAME_KEY = "j_username";

	/**
	 * The name of the input user name field.
	 */
	private final String usernameParam = SPRING_SECURITY_FORM_USERNAME_KEY;

	/**
	 * The user name key name saved in session
	 */
	public static final String USER_NAME = "USER_NAME";

	/**
	 * Looked up by name when INSTANCE is created during class initialization.
	 */
	private IUserManager userManager = (IUserManager) InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);

	protected final Log logger = LogFactory.getLog(getClass());

	// Constructors
	private NeptuneUserLockOutService() {

	}

	public static synchronized NeptuneUserLockOutService getInstance() {
		return INSTANCE;
	}

	public void setProviderInvalidAttempts(HttpServletRequest request) {
		String providerTemp = request.getParameter(SPRING_SECURITY_FORM_USERNAME_KEY);
		User user = userManager.getUser(providerTemp);
		// Unknown or inactive users never get a counter, so their count reads as 0.
		if (user == null || !user.isActive()) {
			return;
		}
		AtomicInteger totalAttempts = providerConcurrentHashMap.get(providerTemp);
		if (totalAttempts == null) {
			AtomicInteger created = new AtomicInteger();
			// putIfAbsent settles the race when two threads create a counter at once: the loser
			// adopts the winner's counter, so no increment is lost.
			totalAttempts = providerConcurrentHashMap.putIfAbsent(providerTemp, created);
			if (totalAttempts == null) {
				totalAttempts = created;
			}
		}
		totalAttempts.incrementAndGet();
		logger.debug("Found invalid login attempts for the provider");
	}

	public Integer getProviderInvalidAttempts(HttpServletRequest request) {

		AtomicInteger totalAttempts = new AtomicInteger();
		// The username parameter must be present, since ConcurrentHashMap rejects a null key with
		// NullPointerException.
		totalAttempts = (AtomicInteger) providerConcurrentHashMap.get(request.getParameter(SPRING_SECURITY_FORM_USERNAME_KEY));
		if (totalAttempts == null) {
			return 0;
		}
		return totalAttempts.get();
	}

	public boolean isProviderLocked(HttpServletRequest request) {
		boolean isLockedUser = false;

		Integer invalidCount = getProviderInvalidAttempts(request);
		// Example: with a maximum of 3, counts 0 to 2 pass; the third recorded failure makes the
		// count 3 and the user reads as locked.
		if (invalidCount.intValue() >= getMaxlogincount()) {
			isLockedUser = true;
		}
		return isLockedUser;

	}

	/**
	 * getSession() creates a session if none exists, so this never fails for lack of one.
	 */
	public void clearSessionAttributes(HttpServletRequest request) {
		request.getSession().removeAttribute("neptune_sso_oauth2_principal");
		request.getSession().removeAttribute("webAuthentication");
		request.getSession().removeAttribute("bookmark");
		request.getSession().removeAttribute("username");
	}

	/**
	 * Read on every check, so a changed setting applies to the next login attempt.
	 */
	private static int getMaxlogincount() {
		return SettingsService.getInstance().getProviderMaxLoginAttempts();
	}

	public void lockUser(HttpServletRequest request) {
		String username = request.getParameter(SPRING_SECURITY_FORM_USERNAME_KEY);
		User user = userManager.getUser(username);
		// Marks the account inactive; later failures are then ignored by
		// setProviderInvalidAttempts. The stored count is left unchanged.
		userManager.setActiveStatus(new UserKey(user.getId()), false);
	}

	/**
	 * remove the provider from the cache
	 *
	 * @param request
	 */
	public void removeUserFromCache(HttpServletRequest request) {
		String username = request.getParameter(SPRING_SECURITY_FORM_USERNAME_KEY);
		if (this.providerConcurrentHashMap.containsKey(username)) {
			// Dropping the entry resets the count, so the next failure starts again at 1.
			this.providerConcurrentHashMap.remove(username);
		}

	}

	/**
	 * remove the user's failed attempts from the cache
	 *
	 * @param username
	 */
	public void removeUserFromCache(String username) {
		// Same reset keyed directly by username; a null username throws NullPointerException from
		// the map.
		this.providerConcurrentHashMap.remove(username);
	}

}
