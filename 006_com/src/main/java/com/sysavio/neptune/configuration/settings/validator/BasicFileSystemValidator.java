/*
 * Checks that a setting value names an existing directory that the process can both read and
 * write, and returns the first failure found.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.io.File;

public class BasicFileSystemValidator extends AbstractSettingValidator {
	@Override
	public ValidationResult validate(SettingDefinition setting, String value) {
		if (value == null || value.isEmpty()) {
		    return getFailValidationResultWithLocalKey(setting, "needValidPath");
		}
		File directory = new File(value);
		// isDirectory is false for missing paths as well as plain files, so both give
		// needValidPath.
		if (!directory.isDirectory()) {
		    return getFailValidationResultWithLocalKey(setting, "needValidPath");
		}
		if (!directory.canRead()) {
			// For value /data the message starts with "{0}: /data", and {0} becomes the display
			// name. Read access is checked first, so a directory that allows neither reading nor
			// writing reports only this failure.
			String message = "{0}: " + value
					+ ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("directoryNotAccessible", defaultMessageBundle.getString("directoryNotAccessible"), getCurrentLocal());
			return getFailValidationResultWithMessage(setting, message);
		}
		if (!directory.canWrite()) {
			String message = "{0}: " + value
					+ ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("directoryPermissionError", defaultMessageBundle.getString("directoryPermissionError"), getCurrentLocal());
			return getFailValidationResultWithMessage(setting, message);
		}
		return getSuccessValidationResult();
	}
}
