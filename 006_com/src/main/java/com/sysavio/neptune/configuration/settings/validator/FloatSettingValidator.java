/*
 * Checks that a non-blank setting value parses as a Java float, and returns a failed result with a
 * localized message naming the setting when it does not.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class FloatSettingValidator extends AbstractSettingValidator {
	private static final Logger logger = Logger.getLogger(FloatSettingValidator.class);
	private static ResourceBundle defaultMessageBundle = ResourceBundle
			.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

	@Override
	public ValidationResult validate(SettingDefinition setting, String value) {
		ValidationResult result = new ValidationResult();
		// Null or blank values are not parsed and succeed.
		if (value != null && !value.trim().isEmpty()) {
			try {
				// Float.parseFloat also accepts surrounding whitespace, exponents such as 1e3, a
				// trailing f or d suffix, NaN and Infinity, so all of these pass.
				Float.parseFloat(value);
			} catch (Exception e) {
				String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
				String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
						setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocale);
				
				List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
				params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
				String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("floatInvalid",
						defaultMessageBundle.getString("floatInvalid"), currentLocale);
				// {0} in the message is filled with the display name from params, and the message
				// text and exception are logged at warn level.
				result.fail().addMessage("{0} " + message, currentLocale, params);
				logger.warn(message + e);
			}
		}
		if (!result.hasFailed()) {
			result.success();
		}
		return result;
	}
}
