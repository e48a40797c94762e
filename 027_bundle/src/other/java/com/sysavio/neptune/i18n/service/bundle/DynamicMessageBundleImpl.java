/*
 * Resolves localized message text for a key and properties group, falling back to the caller's
 * default text when the locale is the application default or no value is found. Ordinary groups
 * read one bundle picked by group and locale. The settings group instead scans the bundle names
 * supplied by the delegate and takes the first whose name matches the locale. The delegate also
 * supplies the language map.
 */
package com.sysavio.neptune.i18n.service.bundle;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceServiceDelegate;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Load message files which are stored in file system.
 */
public class DynamicMessageBundleImpl implements MessageBundle {
	/**
	 * Compared case-sensitively against the requested group; any other group name takes the
	 * ordinary bundle path.
	 */
	private static final String SETTINGS_GROUP_NAME = "settings";
	private I18nResourceServiceDelegate i18nResourceServiceDelegate;
	private Logger logger = Logger.getLogger(DynamicMessageBundleImpl.class);

	public DynamicMessageBundleImpl(I18nResourceServiceDelegate i18nResourceServiceDelegate) {
		this.i18nResourceServiceDelegate = i18nResourceServiceDelegate;

	}

	@Override
	public String getMessageValue(String key, String propertiesGroup, String defaultValue) {
		// Uses the JVM default locale, which need not equal the I18nLocaleUtil default checked
		// below.
		return getMessageValue(key, propertiesGroup, defaultValue, Locale.getDefault());
	}

	@Override
	public Map<String, String> getAllLocaleMap() {
		return i18nResourceServiceDelegate.getAvailableLanguageMap();
	}

	@Override
	public String getMessageValue(String key, String propertiesGroup, String defaultValue, Locale locale,
			Object... arguments) {
		String messageValue = getMessageValue(key, propertiesGroup, defaultValue, locale);
		// Formatting runs on whichever text was resolved, so placeholders such as {0} in the
		// default text are filled too.
		return MessageFormat.format(messageValue, arguments);
	}

	// get message value judges locale first
	@Override
	public String getMessageValue(String key, String propertiesGroup, String defaultValue, Locale locale) {
		// use default if locale is default
		if (I18nLocaleUtil.getDefaultLocale().equals(locale)) {
			return defaultValue;
		}
		// Calling equals on propertiesGroup means it must not be null.
		if(propertiesGroup.equals(SETTINGS_GROUP_NAME)) {
			return getMessageValueForNeptuneSettingsGroup(key, defaultValue, locale);
		}
		
		return getMessageValueForRegularGroup(key, propertiesGroup, defaultValue, locale);
	}

	private String getMessageValueForRegularGroup(String key, String propertiesGroup, String defaultValue, Locale locale) {
		String messageValue = null;
		try {
			// Only a missing key or bundle is caught here; other exceptions reach the caller.
			messageValue = FileResourceBundle.getBundleByParameter(propertiesGroup, locale).getString(key);
		} catch (MissingResourceException e) {
			logger.debug("Getting value of key " + key + " at group " + propertiesGroup + " failed\ufffd\ufffd\ufffd", e);
		}
		return messageValue == null ? defaultValue : messageValue;
	}

	// looking for bundle names that contain the locale
	private String getMessageValueForNeptuneSettingsGroup(String key, String defaultValue, Locale locale) {
		Set<String> neptuneSettingBundleNames = i18nResourceServiceDelegate.getNeptuneSettingMappingBundleNames();
		for (String bundleName : neptuneSettingBundleNames) {
			try {
				// Matching is by whole parts of the bundle name, so a locale of "fr" also matches a
				// name containing "fr_CA"; the first matching bundle holding the key wins, in the
				// set's iteration order.
				if (Pattern.compile("(^|_)" + Pattern.quote(locale.toString()) + "($|[_.])").matcher(bundleName).find()) {
					// A bundle that matches but lacks the key throws, and the loop moves on.
					String message = FileResourceBundle.getBundleByBundleName(bundleName).getString(key);
					logger.debug("neptune setting key " + key + " found in bundle " + bundleName);
					return message;
				}
			} catch (MissingResourceException e) {
				logger.warn("neptune setting key " + key + " could not be found in bundle " + bundleName
						+ ", continue to next bundle: ", e);
			}
		}
		// Reached when no name matches or no matching bundle holds the key.
		return defaultValue;
	}
}
