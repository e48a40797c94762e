/*
 * Serves the client-side settings screens by turning setting definitions from an injected settings
 * service into UI objects and turning validation results into formatted message strings. Listing
 * calls pass flat groups to converSettingDefinitionsList, which builds each group through
 * createUiSettingGroup, createUiSettings and createApropriateSetting and then links the groups
 * into a parent/child tree. saveSettings and validateSettingGroup both send each ValidationResult
 * through formatErrorMessage, which prefers English text. All calls share the configService field,
 * and getRelativePath with getServiceImplementation tell the remote layer where and how the
 * service is exposed.
 */
package com.sysavio.neptune.ui.realm.server;

import com.sysavio.neptune.configuration.settings.entity.BooleanSetting;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.EnumeratedValue;
import com.sysavio.neptune.configuration.settings.entity.EnumerationSetting;
import com.sysavio.neptune.configuration.settings.entity.FloatSetting;
import com.sysavio.neptune.configuration.settings.entity.IntegerSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.entity.SettingVisibility;
import com.sysavio.neptune.configuration.settings.entity.StringSetting;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.configuration.settings.validator.ValidationMessage;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIService;
import com.sysavio.neptune.ui.realm.client.settings.service.UiBooleanSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiComplexSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiEnumeratedValue;
import com.sysavio.neptune.ui.realm.client.settings.service.UiEnumerationSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiFloatSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiIntegerSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiLocalizedString;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingGroup;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingVisibility;
import com.sysavio.neptune.ui.realm.client.settings.service.UiStringSetting;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsUIServiceImpl implements NeptuneRemoteService, ISettingsUIService {

	/**
	 * Preferred language when picking message and parameter text; also the language given to the
	 * display name of placeholder parent groups.
	 */
	private static final String DEFAULT_LANG = "en";
	
	/**
	 * Looked up once per instance, when the field is initialised, under a fixed name through
	 * InjectionUtil; every delegating method below uses it.
	 */
	ISettingsService configService = (ISettingsService) InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);

	@Override
	public List<UiSettingGroup> findSettingDefinitions(String filter)
			throws NeptuneException {
		List<SettingGroup> settings = null;
		// A null, empty or whitespace-only filter falls back to all definitions, so "  " yields
		// the same tree as getAllSettingDefinitions.
		if (filter != null && !filter.trim().isEmpty() )
			settings = configService.findSettingDefinitions(filter);
		else
			settings = configService.getAllSettingDefinitions();
		return converSettingDefinitionsList(settings);
	}

	@Override
	public List<UiSettingGroup> getAllSettingDefinitions()
			throws NeptuneException {
		List<SettingGroup> settings = configService.getAllSettingDefinitions();
		return converSettingDefinitionsList(settings);
	}
	
	@Override
	public Boolean hasInconsistentGroups() {
		// True when the settings service reports at least one inconsistent group path;
		// converSettingDefinitionsList checks each group against the same set.
		return !configService.getInconsistentSettingGroupList().isEmpty();
	}

	/**
	 * Returns only root groups and hangs every other group under its parent's children list.
	 * Example: groups "a", "a/b" with parent "a", and "x/y" with missing parent "x" give roots [a,
	 * placeholder x], where a holds a/b and x holds x/y. Roots keep input order, and placeholders
	 * are appended as they are met.
	 */
	private List<UiSettingGroup> converSettingDefinitionsList(
			List<SettingGroup> settings) {
		List<UiSettingGroup> uiSettings = new ArrayList<UiSettingGroup>(settings.size());
		List<UiSettingGroup> rootNodes = new ArrayList<UiSettingGroup>();
		Set<String> inconsistentGroups = configService.getInconsistentSettingGroupList();
		for( SettingGroup sg : settings )
		{
			UiSettingGroup group = createUiSettingGroup(sg);
			// A group is flagged only when its path exactly matches an entry in the inconsistent
			// set.
			boolean hasErrors = inconsistentGroups.contains(group.getPath());
			group.markHasErrors(hasErrors);
			uiSettings.add(group);
		}
		// The map is filled with every group before any linking happens, so a child listed before
		// its parent still finds it; with duplicate paths the later group replaces the earlier one
		// and receives the children.
		Map<String, UiSettingGroup> groupsMap = new HashMap<String, UiSettingGroup>(uiSettings.size());
		for( UiSettingGroup sg : uiSettings)
		{
			groupsMap.put(sg.getPath(), sg);
			// A null or blank parent path marks a root, using the same blank test as the filter.
			if ( sg.getParentPath() == null || sg.getParentPath().trim().isEmpty() )
			{
				rootNodes.add(sg);		
			}
		}
		for( UiSettingGroup sg : uiSettings)
		{
			if ( sg.getParentPath() != null && !sg.getParentPath().trim().isEmpty() )
			{
				UiSettingGroup parent = groupsMap.get(sg.getParentPath());
				// The placeholder uses the missing parent's path as its single English display
				// name. It is registered in the map so that siblings sharing that parent attach to
				// one placeholder, and it stays a root because it is never linked to a parent
				// itself.
				if ( parent == null )
				{
					// create placeholder group for a missing parent
					parent = new UiSettingGroup();
					parent.setPath(sg.getParentPath());
					List<UiLocalizedString> tempDisplayName = new ArrayList<UiLocalizedString>(1);
					UiLocalizedString ls = new UiLocalizedString();
					ls.setLang(DEFAULT_LANG);
					ls.setValue(sg.getParentPath());
					tempDisplayName.add(ls);
					parent.setDisplayName(tempDisplayName);
					groupsMap.put(parent.getPath(), parent);
					rootNodes.add(parent);
				}
				parent.getChildren().add(sg);
			}
		}
		return rootNodes;
	}
	
	
	
	
	@Override
	public Map<String, String> getSettingsValues(String settingsPath)
			throws NeptuneException {
		// Returns the settings service's map for the path as-is.
		return configService.getProperties(settingsPath);
	}

	@Override
	public void saveSettings(UiSettingGroup group, Map<String, String> values)
			throws NeptuneException {
		try{
			// On a SettingValidationException, each result is converted to text and rethrown as
			// the client-visible ValidationException.
			configService.saveSettings(group.getPath(), values);
		}catch ( SettingValidationException e ){
			ValidationException ve = new ValidationException();
			List<String> validationMessages = new ArrayList<String>();
			// Results that format to null, because they carry no messages, are dropped; the
			// ValidationException is still thrown even if the list ends up empty.
			for ( ValidationResult error : e.getValidationErrors() ){
				
				String msg = formatErrorMessage( error );
				if ( msg != null )
					validationMessages.add(msg);
					
			}
			ve.setValidationMessages(validationMessages);
			throw ve;
		}
	}

	/** Validates the given setting group and returns the formatted messages. */
	@Override
	public List<String> validateSettingGroup(String group) throws NeptuneException{
		// Uses the same formatting as saveSettings but returns the messages instead of throwing;
		// an empty list means no results were formatted.
		List<String> validationMessages = new ArrayList<String>();
		for ( ValidationResult error : configService.validateSettingGroup(group) ){
			
			String msg = formatErrorMessage( error );
			
			if ( msg != null )
				validationMessages.add(msg);
		}
		return validationMessages;
	}
	
	/** Helper that formats error message. */
	private String formatErrorMessage( ValidationResult error ){
		
		// obtain default message
		List<ValidationMessage> vms = error.getMessages();
		// Picks the English message if present, otherwise the first one; with no messages at all
		// the method returns null.
		ValidationMessage m = null;
		for ( ValidationMessage defaultMsg : vms ) {
			if ( DEFAULT_LANG.equals(defaultMsg.getLang()) ) {
				m = defaultMsg;
				break;
			}
		}
		// or just any
		if ( m == null && !vms.isEmpty() ) {
			m = vms.get(0);
		}
		
		String formattedMessage = null;
		
		if( m != null ){
			
			// for the error found obtain parameters
			List<String> params = new ArrayList<String>();
			// Each parameter is a list of translations resolved the same way. A parameter with no
			// translations is skipped, so any later parameters move down one index in the pattern.
			for ( List<LocalizedString> localizedParam :  m.getParams() ){
				LocalizedString param = null;
				// obtain default parameter
				for ( LocalizedString localizedParamString : localizedParam ) {
					if ( DEFAULT_LANG.equals(localizedParamString.getLang()) ) {
						param = localizedParamString;
						break;
					}
				}
				// or just any
				if ( param == null && !localizedParam.isEmpty() )
					param = localizedParam.get(0);
				if ( param != null )
					params.add(param.getValue());
			}
			// MessageFormat fills {0}, {1} and so on by position, e.g. "Value {0} exceeds {1}"
			// with ["7","5"] gives "Value 7 exceeds 5"; single quotes in the pattern are treated
			// as quoting.
			formattedMessage = MessageFormat.format(m.getMessage(), params.toArray());
		}
		return formattedMessage;
	}
	
	
	/**
	 * Children and the error flag are not set here; converSettingDefinitionsList adds them after
	 * every group is built.
	 */
	private UiSettingGroup createUiSettingGroup(SettingGroup sg)
	{
		UiSettingGroup ug = new UiSettingGroup();
		ug.setDisplayName(createUiLocalizedString(sg.getDisplayName()));
		ug.setParentPath(sg.getParentPath());
		ug.setPath(sg.getPath());
		ug.setSettings(createUiSettings(sg));
		return ug;
	}
	
	/**
	 * Nested definitions go back through createApropriateSetting, so a complex setting's depth
	 * follows its definition tree.
	 */
	private UiSettingDefinition createSettingDefinition(ComplexSetting set) {
		UiComplexSetting ui = new UiComplexSetting();
		ui.setMax(set.getMax());
		ui.setMin(set.getMin());
		List<UiSettingDefinition> defs = new ArrayList<UiSettingDefinition>(set.getSettings().size());
		for(SettingDefinition def : set.getSettings())
		{
			UiSettingDefinition uiItem = createApropriateSetting(def);
			defs.add(uiItem);
		}
		ui.setSettings(defs);
		return ui;
	}

	private UiSettingDefinition createApropriateSetting(SettingDefinition def) {
		UiSettingDefinition ui = null;
		
		// The type checks run in order and the first match wins, so a subclass of one of these
		// types gets that type's mapping.
		if ( def instanceof BooleanSetting )
			ui = createSettingDefinition((BooleanSetting)def);
		else if ( def instanceof EnumerationSetting )
			ui = createSettingDefinition((EnumerationSetting)def);
		else if ( def instanceof FloatSetting )
			ui = createSettingDefinition((FloatSetting)def);
		else if ( def instanceof IntegerSetting )
			ui = createSettingDefinition((IntegerSetting)def);
		else if ( def instanceof StringSetting )
			ui = createSettingDefinition((StringSetting)def);
		else if ( def instanceof ComplexSetting )
			ui = createSettingDefinition((ComplexSetting)def);
		
		
		// Fields common to every definition are copied after the type-specific object is built.
		ui.setDisplayName(createUiLocalizedString(def.getDisplayName()));
		ui.setHelpText(createUiLocalizedString(def.getHelpText()));
		ui.setName(def.getName());
		ui.setRequired(def.isRequired());
		ui.setRestartRequired(def.isRestartRequired());
		ui.setVisibility(createUiSettingVisibility(def.getVisibility()));
		return ui;
	}

	private List<UiSettingDefinition> createUiSettings(SettingGroup sg) {
		List<UiSettingDefinition> defs = new ArrayList<UiSettingDefinition>(sg.getSettings().size());
		for( SettingDefinition def : sg.getSettings() )
		{
			UiSettingDefinition ui = createApropriateSetting(def);
			defs.add(ui);
		}
		return defs;
	}

	private List<UiLocalizedString> createUiLocalizedString(List<LocalizedString> ls)
	{
		List<UiLocalizedString> list = new ArrayList<UiLocalizedString>(ls.size());
		for( LocalizedString l: ls)
		{
			UiLocalizedString string = new UiLocalizedString();
			string.setLang(l.getLang());
			string.setValue(l.getValue());
			list.add(string);
		}
		return list;
	}
	
	private UiSettingVisibility createUiSettingVisibility(SettingVisibility v) {
		
		UiSettingVisibility result = null;
		// A null visibility maps to visible; otherwise the constant is mapped by name, and valueOf
		// throws IllegalArgumentException if the UI enum has no constant with that name.
		if( v == null )
			result = UiSettingVisibility.visible;
		else
			result = UiSettingVisibility.valueOf(v.name());
		return result;
	}

	
	
	public UiBooleanSetting createSettingDefinition(BooleanSetting set) {
		UiBooleanSetting ui = new UiBooleanSetting();
		// A null default is not copied, so the UI object keeps whatever default it starts with.
		if ( set.getDefaultValue() !=  null)
			ui.setDefaultValue(set.getDefaultValue());
		return ui;
	}

	public UiEnumerationSetting createSettingDefinition(EnumerationSetting set) {
		UiEnumerationSetting ui = new UiEnumerationSetting();
		// Each allowed value is copied with its localized display names.
		ui.setAllowedValue(createdUiEnumaratedValue(set.getAllowedValue()));
		ui.setDefaultValue(set.getDefaultValue());
		return ui;
	}

	private List<UiEnumeratedValue> createdUiEnumaratedValue(List<EnumeratedValue> allowedValue) {
		List<UiEnumeratedValue> uis = new ArrayList<UiEnumeratedValue>(allowedValue.size());
		for( EnumeratedValue ev : allowedValue )
		{
			UiEnumeratedValue ui = new UiEnumeratedValue();
			ui.setDisplayName(createUiLocalizedString(ev.getDisplayName()));
			ui.setValue(ev.getValue());
			uis.add(ui);
		}
		return uis;
	}

	public UiFloatSetting createSettingDefinition(FloatSetting set) {
		UiFloatSetting ui = new UiFloatSetting();
		ui.setDefaultValue(set.getDefaultValue());
		ui.setMaximumValue(set.getMaximumValue());
		ui.setMinimumValue(set.getMinimumValue());
		return ui;
	}
	
	public UiIntegerSetting createSettingDefinition(IntegerSetting set) {
		UiIntegerSetting ui = new UiIntegerSetting();
		ui.setDefaultValue(set.getDefaultValue());
		ui.setMaximumValue(set.getMaximumValue());
		ui.setMinimumValue(set.getMinimumValue());
		return ui;
	}
	
	public UiStringSetting createSettingDefinition(StringSetting set) {
		UiStringSetting ui = new UiStringSetting();
		ui.setDefaultValue(set.getDefaultValue());
		ui.setMaximumLength(set.getMaximumLength());
		ui.setMinimumLength(set.getMinimumLength());
		ui.setRegex(set.getRegex());
		return ui;
	}
	
	@Override
	public String getRelativePath() {
		// Path at which the remote service layer exposes this service.
		return "service/realm/ISettingsUIService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		// Reports the runtime class, so a subclass is reported as itself.
		return getClass();
	}
}
