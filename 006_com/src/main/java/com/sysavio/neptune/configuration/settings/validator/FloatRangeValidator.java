/*
 * Checks that a float setting value lies within the setting's optional minimum and maximum, and
 * adds one localized failure message for each bound it breaks.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.FloatSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class FloatRangeValidator extends AbstractSettingValidator
{
	private static ResourceBundle defaultMessageBundle = ResourceBundle
			.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");
	@Override
	public ValidationResult validate(SettingDefinition definition, String value)
	{
		// The definition must be a FloatSetting, otherwise the cast throws ClassCastException.
		FloatSetting setting = (FloatSetting) definition;
		ValidationResult result = new ValidationResult();
		// Null or blank values are not range-checked and succeed.
		if (value != null && !value.trim().isEmpty())
		{
			// A value that does not parse throws NumberFormatException here, which this method
			// does not catch.
			float floatValue = Float.parseFloat(value);
			
			String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
			String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(),
					setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocale);
			
			Float min = setting.getMinimumValue();
			// Written as !(x >= min), so NaN, which compares false both ways, fails every bound
			// that is set. For example, min 0.5 and value 0.2 give a failure whose params are the
			// display name and 0.5.
			if (min != null && !(floatValue >= min))
			{
				List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(2);
				params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
				List<LocalizedString> minParam = new ArrayList<LocalizedString>(1);
				minParam.add(new LocalizedString(min.toString(), currentLocale));
				params.add(minParam);
				String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("floatRangeLessError",
						defaultMessageBundle.getString("floatRangeLessError"), currentLocale);
				// The message has the form "{0} text {1}", where {0} is the display name and {1}
				// the bound.
				result.fail().addMessage("{0} " + message + " {1}", currentLocale, params);
			}
			Float max = setting.getMaximumValue();
			// This check is independent of the minimum, so NaN with both bounds set yields two
			// messages in one result.
			if (max != null && !(floatValue <= max))
			{
				List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
				params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
				List<LocalizedString> maxParam = new ArrayList<LocalizedString>(1);
				maxParam.add(new LocalizedString(max.toString(), currentLocale));
				params.add(maxParam);
				String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("floatRangeGreateError",
						defaultMessageBundle.getString("floatRangeGreateError"), currentLocale);
				result.fail().addMessage("{0} " + message + " {1}", currentLocale, params);
			}
		}
		if (!result.hasFailed())
		{
			result.success();
		}
		return result;
	}
}
