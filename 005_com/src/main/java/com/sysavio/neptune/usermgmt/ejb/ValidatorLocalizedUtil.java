package com.sysavio.neptune.usermgmt.ejb;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Used to load get message bundle.
 */
public class ValidatorLocalizedUtil {

	/**
	 * The bundle is loaded once, when the class is first initialised, for the JVM default locale.
	 * If it is missing, every use of this class fails.
	 */
	private static ResourceBundle defaultMessageBundle = ResourceBundle
			.getBundle("com.ericsson.neptune.i18n.constant.NeptuneMessages");

	private ValidatorLocalizedUtil() {
	}

	/**
	 * Generate ValidationException with arguments.
	 * 
	 * @param key
	 *            key of the message bundle.
	 * @param arguments
	 *            arguments of the message.
	 * @return The ValidationException
	 */
	public static ValidationException generateValidateException(String key, Object[] arguments) {
		List<String> messages = new ArrayList<String>();
		List<String> localizedMessages = new ArrayList<String>();
		cacheExceptionMessages(key, messages, localizedMessages, arguments);
		return new ValidationException(messages, localizedMessages);
	}

	/**
	 * Generate ValidationException without arguments.
	 * 
	 * @param key
	 *            key of the message bundle.
	 * @return The ValidationException
	 */
	public static ValidationException generateValidateException(String key) {
		List<String> messages = new ArrayList<String>();
		List<String> localizedMessages = new ArrayList<String>();
		cacheExceptionMessages(key, messages, localizedMessages);
		return new ValidationException(messages, localizedMessages);
	}

	/**
	 * Cache exception messages with arguments.
	 * 
	 * @param key
	 *            key of the message bundle.
	 * @param messages
	 *            cached messages.
	 * @param localizedMessages
	 *            cached localized messages.
	 * @param arguments
	 *            arguments of the message.
	 */
	public static void cacheExceptionMessages(String key, List<String> messages, List<String> localizedMessages,
			Object[] arguments) {
		// getString throws MissingResourceException for an unknown key. The key is not checked
		// beforehand.
		String defaultMessage = MessageFormat.format(defaultMessageBundle.getString(key), arguments);
		messages.add(defaultMessage);
		// Each call appends exactly one entry to each list, so both lists keep the same length and
		// index order.
		localizedMessages.add(ServiceMessageBundleUtil.getAdminLocaleValue(key, defaultMessage, getCurrentLocale(),
				arguments));
	}

	/**
	 * Cache exception messages without arguments.
	 * 
	 * @param key
	 *            key of the message bundle.
	 * @param messages
	 *            cached messages.
	 * @param localizedMessages
	 *            cached localized messages.
	 */
	public static void cacheExceptionMessages(String key, List<String> messages, List<String> localizedMessages) {
		// Without arguments the text is not passed through MessageFormat, so quotes and braces in
		// the bundle entry appear verbatim.
		String defaultMessage = defaultMessageBundle.getString(key);
		messages.add(defaultMessage);
		localizedMessages
				.add(ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments(key, defaultMessage,
						getCurrentLocale()));
	}

	/**
	 * Get the locale of the current thread.
	 * 
	 * @return String The string of the locale id.
	 */
	private static String getCurrentLocale() {
		// The locale is read from the calling thread on every call, so messages follow the current
		// thread's setting.
		return I18nLocaleUtil.getThreadScopeLocaleValue();
	}

}
