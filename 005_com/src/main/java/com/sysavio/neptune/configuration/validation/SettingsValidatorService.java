/*
 * Validates one setting group's values in two passes: first a group-level consistency check,
 * chosen by the type of the group's first setting, and then a walk over each setting definition.
 * validateSettings gives simple settings the raw values and gives complex settings a map rebuilt
 * through SettingToJSONConverter and JSONToMapConverter. validateSetting recurses into complex
 * definitions, expands nested multi-valued ones by index, and runs the factory's validators on
 * each leaf. The walk sets each definition's path as a side effect. The constructor decides which
 * group-level checks are skipped.
 */
package com.sysavio.neptune.configuration.validation;

import com.sysavio.neptune.configuration.service.JSONToMapConverter;
import com.sysavio.neptune.configuration.service.SettingToJSONConverter;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.validator.ComplexSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.GroupValidator;
import com.sysavio.neptune.configuration.settings.validator.SettingValidator;
import com.sysavio.neptune.configuration.settings.validator.SimpleSettingsValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class that handles validations of a collection of settings group.
 *
 */
public class SettingsValidatorService
{

	/**
	 * Group-level checks named here are not run by validateGroupConsistency; per-setting
	 * validation ignores this set.
	 */
	protected Set<ValidationGroup> validationsToSkip;

	private static final Logger logger = Logger.getLogger(SettingsValidatorService.class);

	/**
	 * Filtered constructor to skip some type of validations
	 */
	public SettingsValidatorService(ValidationGroup... validationsToSkip)
	{
		// Copies the varargs into a set, so a repeated group counts once and an empty call skips
		// nothing.
		this.validationsToSkip = new HashSet<>(validationsToSkip.length);
		for (ValidationGroup validation : validationsToSkip)
		{
			this.validationsToSkip.add(validation);
		}
	}

	public SettingsValidatorService()
	{
		this.validationsToSkip = Collections.emptySet();
	}

	/**
	 * Validate the settings definition given the current values
	 *
	 * @param parentPath to identify the setting if it is part of complex settings
	 * @param def definition of the setting
	 * @param values to validate
	 * @return a list of the errors if invalid.
	 */
	protected List<ValidationResult> validateSetting(String parentPath, SettingDefinition def, Map<String, String> values)
	{
		List<ValidationResult> errors = new ArrayList<>();

		// Keys are dotted paths: a parent "servers[1]" and a name "host" give "servers[1].host".
		String currentPath = def.getName();
		if(!parentPath.isEmpty())
			currentPath = parentPath + "." + currentPath;

		if(def instanceof ComplexSetting)
		{
			ComplexSetting complex = (ComplexSetting) def;

			// A complex setting is treated as an array when it has no max or a max above 1, but
			// only when nested, because a top-level call has an empty parent path.
			boolean isArray = complex.getMax() == null || complex.getMax() > 1;
			isArray = !parentPath.isEmpty() && (isArray); // avoid no path name

			if(isArray)
			{
				// Tracks the highest index found, with -1 meaning no key uses this array; keys
				// "list[0].a" and "list[2].b" give 2, so indexes 0, 1 and 2 are all walked.
				int arrayLength = -1;
				int currentIndex;

				String arrayStart = currentPath + "[";

				for(String key : values.keySet())
				{
					if(key.startsWith(arrayStart))
					{
						// A key without a closing "]" or with a non-numeric index makes substring
						// or parseInt throw out of this method.
						int arrayCloseIndex = key.indexOf("]", arrayStart.length());
						String currentIndexStr = key.substring(arrayStart.length(), arrayCloseIndex);
						currentIndex = Integer.parseInt(currentIndexStr);
						if(currentIndex > arrayLength)
						{
							arrayLength = currentIndex;
						}
					}
				}

				// Index 1 in the example above has no keys, so its leaves fail the containsKey
				// test below and produce no errors.
				if (arrayLength >= 0)
				{
					for(int i = 0; i <= arrayLength; ++i)
					{
						for (SettingDefinition sub : complex.getSettings()){
							String currentIndexedPath = currentPath + "[" + i + "]";
							// The definition path ignores the index, so the same sub-definition
							// gets the same path on every pass.
							sub.setPath(def.getPath() + "." + sub.getName());
							errors.addAll(validateSetting(currentIndexedPath, sub, values));
						}
					}
				}
			}
			else
			{
				for (SettingDefinition sub : complex.getSettings())
				{
					sub.setPath(def.getPath() + "." + sub.getName());
					errors.addAll(validateSetting(currentPath, sub, values));
				}
			}
		}
		else if(values.containsKey(currentPath))
		{
			// A leaf is validated only when its key is present; a missing value yields no error
			// here.
			List<Class<? extends SettingValidator>> validators = SettingsValidatorFactory.getInstance().getValidatorsFor(def);
			SettingValidator validator = null;

			if(validators != null)
			{
				for(Class<? extends SettingValidator> validatorClass : validators)
				{
					validator = null;
					try
					{
						// Each validator is created fresh through its no-argument constructor; a
						// class that cannot be created is logged and skipped.
						validator = validatorClass.newInstance();
					}
					catch (Exception e)
					{
						logger.error("Error instantiating validator class: " + validatorClass.getCanonicalName(), e);
					}

					if (validator != null)
					{
						try
						{
							// The validator receives the whole value map so it can check this
							// value against other settings.
							validator.setOtherSettingsValues(values);
							ValidationResult result = validator.validate(def, values.get(currentPath));
							// Stops at the first failure, so each leaf reports at most one error
							// and the factory's list order decides which one.
							if (result.hasFailed())
							{
								errors.add(result);
								break;
							}
						}
						catch (Exception e)
						{
							logger.error("Error running validation: " + validatorClass.getCanonicalName() + " for setting: " + def.getName(), e);
						}
					}
				}
			}
		}
		return errors;
	}

	/**
	 * Run all validations to verify a collection of settings
	 *
	 * @param group to verify
	 * @param values for these settings
	 * @return list of error, empty if valid
	 */
	public List<ValidationResult> validateSettings(SettingGroup group, Map<String,String> values)
	{
		List<ValidationResult> errors = new ArrayList<>();
		SettingToJSONConverter settingToJSON = new SettingToJSONConverter(group, values);
		JSONToMapConverter jsonToMap = new JSONToMapConverter(settingToJSON.convert());

		// Group consistency errors come first in the returned list.
		errors.addAll(validateGroupConsistency(group, values));

		for (SettingDefinition def : group.getSettings())
		{
			// Top-level definitions get the group path as prefix, while value lookup starts from
			// an empty parent and so uses the bare setting name.
			def.setPath(group.getPath() + "." + def.getName());
			// The converted map is rebuilt for every complex definition, since convert runs inside
			// the loop.
			errors.addAll(validateSetting("", def, (def instanceof ComplexSetting) ? jsonToMap.convert() : values));
		}

		return errors;
	}

	/**
	 * Run validations to ensure consistency of the setting group
	 *
	 * @param group to verify
	 * @param values for these settings
	 * @return list of error, empty if valid
	 */
	protected List<ValidationResult> validateGroupConsistency(SettingGroup group, Map<String, String> values)
	{
		// Stays an immutable empty list when the group has no settings or its check is skipped.
		List<ValidationResult> errors = Collections.emptyList();

		if (group.getSettings() != null && !group.getSettings().isEmpty())
		{
			// Only the first setting's type picks the group validator for the whole group.
			SettingDefinition def = group.getSettings().get(0);
			GroupValidator groupValidator = null;

			if (def instanceof ComplexSetting )
			{
				if(!validationsToSkip.contains(ValidationGroup.COMPLEX_GROUP_UNDEFINED_SETTINGS))
					groupValidator = new ComplexSettingValidator();
			}
			else
			{
				if(!validationsToSkip.contains(ValidationGroup.SIMPLE_GROUP_UNDEFINED_SETTINGS))
					groupValidator = new SimpleSettingsValidator();
			}

			if (groupValidator != null) errors = groupValidator.validate(group, values);
		}

		return errors;
	}

}
