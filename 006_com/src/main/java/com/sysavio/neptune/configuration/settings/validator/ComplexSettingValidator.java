/*
 * Validates the values saved for a group whose first setting is a ComplexSetting, returning one
 * failed result per problem. validate first walks the setting tree to collect each dotted setting
 * path and the maximum length of repeatable nodes. It then checks every submitted key: indexes
 * such as [2] are stripped to find the path, unknown paths are reported, and known paths have each
 * index checked against the recorded maximum. settingsPaths and arrayLengths live on the instance
 * and are only added to.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComplexSettingValidator implements GroupValidator {
	private static final String ARRAYS_REGEX = "(\\[\\d*\\])"; 
	private static final Pattern ARRAYS_PATTERN = Pattern.compile(ARRAYS_REGEX); 
	private SettingGroup group;
	private Map<String, String> values;
	private static final String PATH_SEPARATOR = ".";
	/**
	 * Dotted paths without indexes, such as server.port, filled by buildSettingsTree.
	 */
	private Set<String> settingsPaths = new TreeSet<String>();
	/**
	 * Maps a path to its maximum number of entries; only nodes whose max is null or above 1 are
	 * listed.
	 */
	private Map<String, Integer> arrayLengths = new HashMap<String, Integer>();
	private static ResourceBundle defaultMessageBundle = ResourceBundle
			.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

	@Override
	public List<ValidationResult> validate(SettingGroup group, Map<String, String> values) {
		this.group = group;
		this.values = values;
		List<ValidationResult> errors = new ArrayList<ValidationResult>();
		List<SettingDefinition> settings = group.getSettings();
		// Groups with no settings or a non-complex first setting produce no errors, and only the
		// first setting is used as the tree root.
		if (!settings.isEmpty() && settings.get(0) instanceof ComplexSetting) {
			buildSettingsTree("", group.getSettings().get(0));
			validateInvalidPaths(errors);
		}
		return errors;
	}
	
	private void validateArrayBounds(String settingPath, List<ValidationResult> errors){
		String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
		Matcher m = ARRAYS_PATTERN.matcher(settingPath);
		while (m.find()) {
			// For key server.hosts[3].name the match gives arrayName server.hosts and index 3; in
			// a[1].b[2] the second match gives arrayName a[1].b.
			String arrayName = settingPath.substring(0, m.start());
			String arrayLengthStr = settingPath.substring(m.start() + 1, m.end() - 1);
			// The index must be numeric; an empty [] is treated as out of bounds.
			int arrayLenght = arrayLengthStr.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(arrayLengthStr);
			// Strips earlier indexes so the name matches the index-free keys in arrayLengths,
			// turning a[1].b into a.b.
			String arrayPath = arrayName.replaceAll(ARRAYS_REGEX, "");
			Integer maxLength = arrayLengths.get(arrayPath);
			if (maxLength == null){
				// A path not recorded as an array gets -1, so any index on it fails.
				maxLength = -1;
			}
			// Indexes count from zero: with a maximum of 3, indexes 0 to 2 pass and 3 fails.
			if (arrayLenght >= maxLength){
				ValidationResult result = new ValidationResult();
				List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(3);
				List<LocalizedString> settingToBeInserted = new ArrayList<LocalizedString>(1);
				settingToBeInserted.add(new LocalizedString(settingPath, currentLocale));
				params.add(settingToBeInserted);
				
				List<LocalizedString> settingInvalidArray = new ArrayList<LocalizedString>(1);
				settingInvalidArray.add(new LocalizedString(arrayName, currentLocale));
				params.add(settingInvalidArray);
				
				List<LocalizedString> arrayOverflow = new ArrayList<LocalizedString>(1);
				arrayOverflow.add(new LocalizedString(maxLength.toString(), currentLocale));
				params.add(arrayOverflow);
				
				String message = ServiceMessageBundleUtil.getAdminLocaleValue("arrayBoundsError",
						defaultMessageBundle.getString("arrayBoundsError"), 
						currentLocale,
						settingPath, arrayName, maxLength.toString());
				result.fail().addMessage(message, currentLocale, params);
				errors.add(result);
			}
		}
	}

	private void validateInvalidPaths(List<ValidationResult> errors) {
		String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
		for (String settingToBeSaved : values.keySet()){
			Matcher m = ARRAYS_PATTERN.matcher(settingToBeSaved);
			// Removing every [n] turns items[2].name into items.name so it can be looked up in
			// settingsPaths.
			String settingToBeSavedPath = m.replaceAll("");
			if (!settingsPaths.contains(settingToBeSavedPath)){
				ValidationResult result = new ValidationResult();
				List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(3);
				List<LocalizedString> settingToBeInserted = new ArrayList<LocalizedString>(1);
				settingToBeInserted.add(new LocalizedString(settingToBeSaved, currentLocale));
				params.add(settingToBeInserted);
				
				List<LocalizedString> settingPath = new ArrayList<LocalizedString>(1);
				settingPath.add(new LocalizedString(settingToBeSavedPath, currentLocale));
				params.add(settingPath);
				
				// The group needs at least one display name, because the first entry is read
				// without a check.
				String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(group.getPath(),
						group.getDisplayName().get(0).getValue(), currentLocale);
				params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
				
				String message = ServiceMessageBundleUtil.getAdminLocaleValue("invalidPaths",
						defaultMessageBundle.getString("invalidPaths"), 
						currentLocale,
						settingToBeSaved, settingToBeSavedPath, displayName);
				result.fail().addMessage(message, currentLocale, params);
				errors.add(result);
			} else{
				// Index checks run only for keys whose path is known.
				validateArrayBounds(settingToBeSaved, errors);
			}
		}
	}

	protected void buildSettingsTree(String parent, SettingDefinition def) {
		String settingPath = def.getName();
		if (!parent.isEmpty()) {
			settingPath = parent + PATH_SEPARATOR + def.getName();
		}
		settingsPaths.add(settingPath);
		if (def instanceof ComplexSetting) {
			ComplexSetting setting = (ComplexSetting) def;
			// A null max means no limit and is stored as Integer.MAX_VALUE; a max of 1 or less is
			// not stored, so any index on that node fails the bounds check.
			if (setting.getMax() == null || setting.getMax() > 1){
				if (setting.getMax() == null){
					arrayLengths.put(settingPath, Integer.MAX_VALUE);
				} else {
					arrayLengths.put(settingPath, setting.getMax());
				}
			}
			for (SettingDefinition child : setting.getSettings()) {
				buildSettingsTree(settingPath, child);
			}
		}
	}

}
