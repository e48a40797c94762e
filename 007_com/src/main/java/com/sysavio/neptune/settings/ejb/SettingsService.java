/*
 * Loads setting definitions from XML files validated against a bundled schema, drops groups whose
 * required licenses are not granted, and stores definitions, groups and default values through
 * JPA, a definitions DAO and a shared settings cache. loadSettings collects files through locators
 * and passes the parsed groups to saveSettingDefinitions. That method syncs each group, seeds
 * missing values, runs an optional upgrade class and records whether the stored values pass
 * validation. Reads go through getProperties, which tries the cache first and then the database.
 * Writes go through saveSettings, which trims, validates and diffs against stored rows, creates,
 * updates or deletes settings, audits each change, notifies an optional listener class, publishes
 * the update and re-validates the group.
 */
package com.sysavio.neptune.settings.ejb;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;
import com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings;
import com.sysavio.neptune.configuration.service.JSONToMapConverter;
import com.sysavio.neptune.configuration.service.SettingToJSONConverter;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.ObjectFactory;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.entity.Settings;
import com.sysavio.neptune.configuration.settings.entity.StringSetting;
import com.sysavio.neptune.configuration.settings.entity.UpgradeSettingType;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.configuration.settings.util.ValidationMessageHelper;
import com.sysavio.neptune.configuration.settings.validator.SettingValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.configuration.validation.SettingsValidatorFactory;
import com.sysavio.neptune.configuration.validation.SettingsValidatorService;
import com.sysavio.neptune.configuration.validation.ValidationGroup;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.licensing.LicenseManager;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.settings.cache.SettingsCache;
import com.sysavio.neptune.settings.ejb.dao.SettingsDefinitionDAO;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;

/**
 * This class is responsible for managing system's settings.
 * <p/>
 * It reads configuration settings and upgrade settings according to Upgrade information configured per Group in its settings.
 * <p/>
 * It exposes a way to save or to retrieve single or bulk settings.
 */
@Stateless
@Local(ISettingsService.class)
public class SettingsService implements ISettingsService {

	/**
	 * Joins a parent path and a child name when trimNonStringValues builds keys such as a.b or
	 * a[0].b.
	 */
	public static final String SETTING_PATH_SEPARATOR = ".";

	/**
	 * Container-injected JPA context for the NeptuneRealm unit; every named query, persist, merge
	 * and remove in this class goes through it.
	 */
	@PersistenceContext(unitName = "NeptuneRealm")
	private EntityManager entityManager;

	/**
	 * Used only by importAllSettings, to mark the transaction rollback-only when a group fails
	 * validation.
	 */
	@Resource
	private SessionContext ctx;

	/**
	 * Supplies the user name that audit writes for each create, update and delete.
	 */
	@EJB
	private IAuthorizationService authorizationService;

	/**
	 * Created lazily and read only through getSettingsConfigurationLoaderFactory, so it is never
	 * used while null; the DAO, license manager and cache fields below follow the same lazy
	 * pattern.
	 */
	private SettingsConfigurationLoaderFactory settingsConfigurationLoaderFactory;

	private SettingsDefinitionDAO settingsDefinitionDAO;

	private LicenseManager licenseManager;

	private SettingsCache settingsCache;

	/**
	 * Resolved relative to this class's package through Class.getResource; each settings XML file
	 * is parsed against this schema.
	 */
	private static final String NEPTUNE_SETTINGS_XSD = "neptuneSettings.xsd";

	private static final Logger logger = Logger.getLogger(SettingsService.class);

	/**
	 * Reads settings configurations found by the setting locators of the given conf folder.<br>
	 * XML files found there will be used to extract setting information in order to store in the Database
	 */
	@Override
	public void loadSettings(String confFolderLocation) {

		List<SettingsConfigurationLocator> settingLocators = getSettingsConfigurationLoaderFactory().createSettingConfigurationLocators(confFolderLocation);
		// Locators are merged into one URL list, so a file returned by two locators is parsed
		// twice.
		List<URL> configFiles = new ArrayList<URL>();
		for (SettingsConfigurationLocator settingLocator : settingLocators) {
			configFiles.addAll(settingLocator.findSettingsConfigurations());
		}

		// One parser is built and reused for all files. If building fails, the error is logged and
		// umarshaller stays null, so no file is parsed but saveSettingDefinitions still runs with
		// an empty list. If only the schema step fails, the already assigned unmarshaller parses
		// without a schema.
		Unmarshaller umarshaller = null;
		try {
			// The JAXB context is built from the package that holds the generated ObjectFactory,
			// so it covers the settings entity types.
			JAXBContext jc = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
			umarshaller = jc.createUnmarshaller();
			URL schemaUrl = SettingsService.class.getResource(NEPTUNE_SETTINGS_XSD);
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = schemaFactory.newSchema(schemaUrl);
			umarshaller.setSchema(schema);
		}
		catch (Exception e) {
			logger.error("Error creating parser for settings.", e);
		}

		List<SettingGroup> allSettings = new ArrayList<SettingGroup>();
		// Files are parsed independently: a failure in one file is logged, its groups are skipped,
		// and the other files still load.
		for (URL cfg : configFiles) {
			if (umarshaller != null) {
				InputStream in = null;
				try {
					in = cfg.openStream();
					// Unmarshalling with the declared type Settings returns a JAXBElement whose
					// value holds the file's setting groups.
					JAXBElement<Settings> result = (JAXBElement<Settings>) umarshaller.unmarshal((new StreamSource(in)),
									Settings.class);
					allSettings.addAll(result.getValue().getSettingGroups());
				}
				catch (Exception x) {
					logger.error("Error while loading settings for file: " + cfg.toExternalForm(), x);
				}
				finally {
					// The stream is closed in finally whether or not parsing succeeded; a close
					// failure is only logged.
					if (in != null) {
						try {
							in.close();
						}
						catch (IOException e) {
							logger.warn("Error closing settings file: " + cfg.toExternalForm(), e);
						}
					}
				}
			}
		}

		// Groups from all files are saved in one call, so license filtering can link parents and
		// children that come from different files.
		saveSettingDefinitions(allSettings, confFolderLocation);
	}

	private SettingsConfigurationLoaderFactory getSettingsConfigurationLoaderFactory() {
		if (settingsConfigurationLoaderFactory == null) {
			settingsConfigurationLoaderFactory = new SettingsConfigurationLoaderFactory();
		}

		return settingsConfigurationLoaderFactory;
	}

	private SettingsDefinitionDAO getSettingsDefinitionDAO() {
		if (settingsDefinitionDAO == null) {
			settingsDefinitionDAO = SettingsDefinitionDAO.getInstance();
		}

		return settingsDefinitionDAO;
	}

	private SettingsCache getSettingsCache() {
		if (settingsCache == null) {
			settingsCache = SettingsCache.getInstance();
		}

		return settingsCache;
	}

	/**
	 * Returns the groups whose required licenses are granted, and also removes every descendant of
	 * a removed group. Groups are indexed by path and children by parent path first, so removal
	 * changes the map and never the list being iterated. The result comes from a HashMap: its
	 * order is not the input order, and a later group with the same path replaces an earlier one.
	 */
	private List<SettingGroup> filterLicensedSettings(List<SettingGroup> settings, String confFolderLocation) {
		Map<String, SettingGroup> filteredGroups = new HashMap<String, SettingGroup>(settings.size());
		Map<String, List<SettingGroup>> groupsChildren = new HashMap<String, List<SettingGroup>>(settings.size());
		for (SettingGroup group : settings) {
			filteredGroups.put(group.getPath(), group);

			if (group.getParentPath() != null && !group.getParentPath().isEmpty()) {
				List<SettingGroup> children = groupsChildren.get(group.getParentPath());
				if (children == null) {
					children = new ArrayList<SettingGroup>();
					groupsChildren.put(group.getParentPath(), children);
				}

				children.add(group);
			}
		}

		try {
			// License properties are read from the conf folder. An InvalidLicenseException is
			// logged and ends filtering, and the method returns the groups not removed up to that
			// point.
			Properties licensedComponents = getLicenseManager().getProperties(new File(confFolderLocation));
			Iterator<SettingGroup> i = settings.iterator();
			while (i.hasNext()) {
				SettingGroup group = i.next();

				// Groups with no required-licenses string are kept; otherwise the string is split
				// on commas into license keys that are looked up in the properties.
				if (group.getRequiredLicenses() != null && !group.getRequiredLicenses().isEmpty()) {
					String[] licenses = group.getRequiredLicenses().split(",");
					boolean isLicensed = false;
					for (String settingLicense : licenses) {
						String componentLicense = licensedComponents.getProperty(settingLicense);
						if (componentLicense != null) {
							// A license value counts as granted when it reads as true or parses as
							// a positive integer: true or 5 grant it, while false, 0, -1 or text
							// such as abc do not.
							if (Boolean.valueOf(componentLicense)) {
								isLicensed = true;
							} else {
								try {
									int number = Integer.parseInt(componentLicense);
									if (number > 0) {
										isLicensed = true;
									}
								} catch (NumberFormatException e) {
									
								}
							}
						}

						if (!isLicensed) {
							logger.debug("License not found for setting group: " + group.getPath());
							// Removal also drops every descendant through the children index, so a
							// child group cannot remain when its parent is unlicensed.
							removeGroupAndChildren(filteredGroups, groupsChildren, group);
							break;
						}
					}
				}
			}
		}
		catch (InvalidLicenseException e) {
			logger.error("Couldn't validate settings licenses.", e);
		}

		return new ArrayList<SettingGroup>(filteredGroups.values());
	}

	private LicenseManager getLicenseManager() {
		if (licenseManager == null) {
			licenseManager = new LicenseManager();
		}

		return licenseManager;
	}

	/**
	 * Depth-first removal: the group's path is removed from allGroups, then the same is done for
	 * each group whose parent path equals it. If group P has child C and grandchild G, removing P
	 * removes all three.
	 */
	private void removeGroupAndChildren(Map<String, SettingGroup> allGroups, Map<String, List<SettingGroup>> groupsChildren, SettingGroup group) {
		allGroups.remove(group.getPath());

		List<SettingGroup> children = groupsChildren.get(group.getPath());
		if (children != null) {
			for (SettingGroup child : children) {
				removeGroupAndChildren(allGroups, groupsChildren, child);
			}
		}
	}

	/**
	 * Query for settings defined in a given configuration group.<br>
	 * 
	 * @param settingsPath
	 *          The settings path.
	 * @return Collection of Settings defined in that group.
	 */
	@Override
	public Collection<Setting> findSettingsByGroup(String settingsPath) {
		// Binds the group path to the named query Setting.FindAllByGroup; getResultList returns an
		// empty list rather than null when the group has no rows, and the isEmpty check in
		// saveSettingDefinitions depends on that.
		Query query = entityManager.createNamedQuery("Setting.FindAllByGroup");
		query.setParameter("path", settingsPath);
		Collection<Setting> settings = query.getResultList();
		return settings;
	}

	/**
	 * Saves setting definitions from a list of SettingGroups.<br>
	 */
	public void saveSettingDefinitions(List<SettingGroup> settings, String confFolderLocation) {

		// Filtering runs before anything is saved, so unlicensed groups get neither DAO
		// definitions nor database rows.
		settings = filterLicensedSettings(settings, confFolderLocation);

		getSettingsDefinitionDAO().saveSettingDefinitions(settings);

		// Order matters for each group: the persisted group must exist before settings reference
		// it, defaults are seeded before an upgrade may overwrite them, and validation runs last
		// on the final values.
		for (SettingGroup group : settings) {

			com.sysavio.neptune.realm.persist.SettingGroup persistedGroup = synchGroup(group);

			for (SettingDefinition settingDefinition : group.getSettings()) {
				// A complex setting carries its default as one JSON document; JSONToMapConverter
				// flattens it into name/value pairs, and each pair is stored as a separate row.
				if (settingDefinition instanceof ComplexSetting) {
					ComplexSetting complex = (ComplexSetting) settingDefinition;
					if (complex.getDefaultValue() != null) {
						try {
							// JSON defaults are seeded only while the group has no stored rows, so
							// a group that already holds values keeps them; simple settings are
							// checked one by one instead.
							if (findSettingsByGroup(group.getPath()).isEmpty()) {
								JsonNode node = new ObjectMapper().readTree(complex.getDefaultValue());
								Map<String, String> values = (new JSONToMapConverter(node)).convert();
								for (String settingName : values.keySet()) {
									synchSettings(settingName, values.get(settingName), persistedGroup);
								}
							}
						}
						catch (Exception e) {
							// A malformed JSON default only logs an error, and the rest of the
							// group still syncs.
							logger.error("Error loading JSON default value for setting: " + complex.getName() + " JSON: "
											+ complex.getDefaultValue(), e);
						}
					}
				}
				else {
					// Each definition that is not a ComplexSetting is found or created by its
					// name.
					synchSimpleSettings(settingDefinition, persistedGroup);
				}
			}
			// Upgrading settings if needed
			UpgradeSettingType upgrade = group.getUpgrade();
			// An upgrade element without a class name is skipped with a debug message; when a
			// class is named, upgradeSettings may rewrite values from the given file.
			if (upgrade != null) {

				if (upgrade.getUpgradeClass() != null)
					upgradeSettings(upgrade.getFileName(), group.getPath(), upgrade.getUpgradeClass(), confFolderLocation);
				else if (logger.isDebugEnabled()) {
					logger.debug("UPGRADE CLASS FILE NOT DEFINED !! ");
				}
			}

			// The results are not used here; validateSettingGroup records in the DAO whether the
			// group has errors.
			validateSettingGroup(group.getPath());
		}
	}

	/**
	 * upgradeSettings upgrades setting values when needed. <br>
	 * UpgradeClass implementation will inform when upgrade is needed.
	 * 
	 * @param upgradeFilePath
	 * @param groupPath
	 * @param upgradeClass
	 */
	private void upgradeSettings(String upgradeFilePath, String groupPath, String upgradeClass, String confFolderLocation) {

		if (logger.isDebugEnabled()) {
			logger.debug("UPGRADING SETTINGS ACCORDING TO FILE : " + upgradeFilePath);
			logger.debug("INVOKING UPGRADING SETTINGS CLASS : " + upgradeClass);
		}

		// The upgrade class is loaded by name through the context class loader and created with
		// its no-argument constructor. It receives the file name and conf folder before
		// needsUpgrade is asked. upgradeValues stays null when no upgrade is needed or when any
		// step throws, and then nothing is saved.
		INeptuneUpgradeSettings upgradeClassInstance = null;
		Map<String, String> upgradeValues = null;

		try {
			Class<INeptuneUpgradeSettings> neptuneUpgradeService = (Class<INeptuneUpgradeSettings>) Thread.currentThread().getContextClassLoader()
							.loadClass(upgradeClass);
			upgradeClassInstance = neptuneUpgradeService.newInstance();

			upgradeClassInstance.setFileName(upgradeFilePath);
			upgradeClassInstance.setCMSBaseConfFolder(confFolderLocation);
			if (upgradeClassInstance.needsUpgrade())
				upgradeValues = upgradeClassInstance.upgrade();

		}
		catch (ClassNotFoundException e) {
			logger.error("ERROR ON UPGRADE SETTINGS: Can't found class " + upgradeClass + " : " + e.getMessage());
		}
		catch (Exception ex) {
			logger.error("ERROR ON UPGRADE SETTINGS CLASS EXECUTION: class " + upgradeClass + " : " + ex.getMessage());
		}

		if (upgradeValues != null) {
			// Upgraded values are saved with validation skipped. upgradeApplied is called only
			// after saveSettings returns, so it is not called when the save fails. Every failure
			// is logged, not thrown, so loading goes on with the next group.
			try {
				// The service needs to upgrade, saving upgraded settings without validation
				saveSettings(groupPath, upgradeValues, true);
				upgradeClassInstance.upgradeApplied();
			}
			catch (SettingValidationException e) {
				logger.error("ERROR ON UPGRADE SETTINGS saveSettings() method : ");
				logger.error("saveSettings() method ERROR : " + ValidationMessageHelper.formatErrorMessages(e.getValidationErrors()).toString());
			}
			catch (Exception ex) {
				logger.error("ERROR ON UPGRADE SETTINGS saveSettings() method:  : " + ex.getMessage());
			}
		}

	}

	/**
	 * Synch Setting Group persisted in database with Group parsed from setting
	 * configurations.<br>
	 * 
	 * @param group
	 * @return
	 */
	private com.sysavio.neptune.realm.persist.SettingGroup synchGroup(SettingGroup group) {
		// Looks the group up by path with SettingGroup.FindByPath. NoResultException means the
		// group is new, so a row is persisted with the parsed path and parent path. An existing
		// row is not updated from the XML. The group is cached in both cases.
		com.sysavio.neptune.realm.persist.SettingGroup persistedGroup = null;
		try {
			Query query = entityManager.createNamedQuery("SettingGroup.FindByPath");
			query.setParameter("path", group.getPath());
			persistedGroup = (com.sysavio.neptune.realm.persist.SettingGroup) query.getSingleResult();
		}
		catch (NoResultException e) {

		}

		if (persistedGroup == null) {
			persistedGroup = new com.sysavio.neptune.realm.persist.SettingGroup();
			persistedGroup.setPath(group.getPath());
			persistedGroup.setParentPath(group.getParentPath());
			entityManager.persist(persistedGroup);
		}

		getSettingsCache().cacheGroup(persistedGroup);

		return persistedGroup;
	}

	/**
	 * Synch simple settings in the database with settings parsed from setting
	 * configurations.<br>
	 * 
	 * @param definition
	 * @param persistedGroup
	 */
	private void synchSimpleSettings(SettingDefinition definition, com.sysavio.neptune.realm.persist.SettingGroup persistedGroup) {
		// Only creates missing settings: an existing row keeps its stored value even if the XML
		// default has changed. A new row gets its value from getValue, and its create and update
		// dates share one timestamp. Both paths cache the row.
		Setting persistedSetting = getSettingFromDB(persistedGroup.getPath(), definition.getName());
		if (persistedSetting == null) {
			persistedSetting = new Setting();
			persistedSetting.setName(definition.getName());
			String value = getValue(definition);
			if (value != null) {
				persistedSetting.setValue(value);
			}
			persistedSetting.setGroup(persistedGroup);
			persistedSetting.setCreateDate(new Date());
			persistedSetting.setUpdateDate(persistedSetting.getCreateDate());
			entityManager.persist(persistedSetting);
		}

		getSettingsCache().cacheSetting(persistedSetting);
	}

	/**
	 * Returns the setting stored under this group path and name, or null when the named query
	 * finds none.
	 */
	private Setting getSettingFromDB(String path, String name) {
		Query query = entityManager.createNamedQuery("Setting.FindByName");
		query.setParameter("path", path);
		query.setParameter("name", name);
		try {
			return (Setting) query.getSingleResult();
		}
		catch (NoResultException n) {
			return null;
		}
	}

	/**
	 * Chooses the first value for a new setting. With no From element, or a blank one, the default
	 * is used. Otherwise From names an older setting as group/name; legacy/port means group legacy
	 * and name port. That stored value is reused only if it exists and passes the definition's
	 * validators; in every other case the default is used.
	 */
	private String getValue(SettingDefinition definition) {
		if (definition.getFrom() == null || "".equals(definition.getFrom().trim())) {
			return getDefaultValue(definition);
		}

		String[] paths = definition.getFrom().split("/");
		// Exactly one slash is required: a/b/c splits into three parts and a/ splits into one, and
		// both fall back to the default.
		if (paths.length != 2) {
			logger.warn("Invalid setting path defined in From element: " + definition.getFrom() + ", use default value");
			return getDefaultValue(definition);
		}

		Setting originalValue = getSettingFromDB(paths[0], paths[1]);
		if (originalValue == null) {
			logger.warn("Cannot find property[group:" + paths[0] + ", name:" + paths[1] + "] in DB for upgrade, use default value");
			return getDefaultValue(definition);
		}

		if (!validateSimpleProperty(definition, originalValue.getValue())) {
			return getDefaultValue(definition);
		}

		return originalValue.getValue();
	}

	private boolean validateSimpleProperty(SettingDefinition definition, String value) {
		// Each validator class registered for the definition runs on a fresh instance, and the
		// value is valid only if every result succeeded. A validator that throws is logged and
		// ignored, so it neither passes nor fails the value. An empty validator list also accepts
		// the value.
		List<Class<? extends SettingValidator>> validators = SettingsValidatorFactory.getInstance().getValidatorsFor(definition);
		if (validators == null) {
			// consider valid if there is no validators when migrating the data from old
			// DB.
			return true;
		}

		boolean isValid = true;
		List<ValidationResult> results = new ArrayList<ValidationResult>();
		SettingValidator validator = null;
		for (Class<? extends SettingValidator> validatorClass : validators) {
			try {
				validator = validatorClass.newInstance();
				ValidationResult result = validator.validate(definition, value);
				isValid &= result.hasSucceed();
				results.add(result);
			}
			catch (Exception e) {
				logger.warn("Skip due to error when validating value[" + value + "] against " + validatorClass.getCanonicalName(), e);
			}
		}

		if (!isValid) {
			logger.warn("value[" + value + "] from " + definition.getFrom() + " is not valid for property [" + definition.getName()
							+ "], error message[" + ValidationMessageHelper.formatErrorMessages(results) + "]");
		}

		return isValid;
	}

	private String getDefaultValue(SettingDefinition definition) {

		// Converts the default to text with String.valueOf and keeps null as null, so setValue is
		// skipped for settings without a default.
		return definition.getDefaultValue() == null ? null : String.valueOf((Object) definition.getDefaultValue());
	}

	/**
	 * Synch settings which data type is JSON
	 * 
	 * @param settingName
	 * @param defaultValue
	 * @param persistedGroup
	 */
	private void synchSettings(String settingName, Object defaultValue, com.sysavio.neptune.realm.persist.SettingGroup persistedGroup) {
		// Same find-or-create as synchSimpleSettings, but for names produced from a complex
		// setting's JSON default; an existing row keeps its value, and the row is cached in both
		// cases.
		Query query = entityManager.createNamedQuery("Setting.FindByName");
		query.setParameter("path", persistedGroup.getPath());
		query.setParameter("name", settingName);
		Setting persistedSetting = null;
		try {
			persistedSetting = (Setting) query.getSingleResult();
		}
		catch (NoResultException e) {

		}
		if (persistedSetting == null) {
			persistedSetting = new Setting();
			persistedSetting.setCreateDate(new Date());
			persistedSetting.setUpdateDate(persistedSetting.getCreateDate());
			persistedSetting.setName(settingName);
			if (defaultValue != null) {
				persistedSetting.setValue(defaultValue.toString());
			}
			persistedSetting.setGroup(persistedGroup);
			entityManager.persist(persistedSetting);
		}

		getSettingsCache().cacheSetting(persistedSetting);
	}

	/**
	 * Returns the properties for a given group.<br>
	 * 
	 * @param settingsPath
	 *          The settings path.
	 * @return Properties for the given group.
	 */
	@Override
	public Map<String, String> getProperties(String settingsPath) {
		// The cache is tried first. A null or empty map counts as a miss, so a group with no
		// settings always falls through to the database.
		Map<String, String> map = getSettingsCache().readSettingsFromCache(settingsPath);

		// Return the settings from cache only if any exist

		if ((map != null) && (map.size() > 0)) {
			return map;
		}
		else {
			logger.debug("Settings for " + settingsPath + " were expected to be found in cache. Since cache returned null, checking the DB...");
		}

		Collection<Setting> settings = findSettingsByGroup(settingsPath);
		// Rebuilds the map from the database rows and caches each row as it goes.
		map = new HashMap<String, String>(settings.size());
		for (Setting setting : settings) {

			String value = setting.getValue();
			// null values are returned as empty strings
			if (value == null) {
				value = "";
			}

			map.put(setting.getName(), value);

			getSettingsCache().cacheSetting(setting);
		}
		return map;
	}

	/**
	 * Saves all settings with the same Group Path.<br>
	 * If validation errors are found a SettingValidationException is thrown and
	 * no settings will be updated.<br>
	 * 
	 * @param groupPath
	 *          Group path.
	 * @param values
	 *          Map containing "setting name" as key and "setting value" as object.
	 * @param ignoreValidation
	 *          If the settings should be validate or not.
	 * @throws SettingValidationException
	 */
	@Override
	public void saveSettings(String groupPath, Map<String, String> values, boolean ignoreValidation) throws SettingValidationException {
		// Set when the group's first definition is a ComplexSetting. For such a group the
		// submitted map is taken as the whole set, so stored settings that are missing from it are
		// deleted below.
		boolean isComplexGroup = false;
		// retrieve setting group and all its definitions in order to validate
		SettingGroup group = getSettingsDefinitionDAO().getSettingDefinitionsForGroup(groupPath);

		// An unknown group or a null map fails as a SettingValidationException with one English
		// message before anything is written.
		if (group == null) {
			ValidationResult result = new ValidationResult();
			result.fail().addMessage("SettingGroup " + groupPath + " doesn't exists.", "en");
			throw new SettingValidationException(result);
		}

		if (values == null) {
			ValidationResult result = new ValidationResult();
			result.fail().addMessage("There is no Settings to be saved for GroupPath " + groupPath + " .", "en");
			throw new SettingValidationException(result);
		}

		// Non-string values are trimmed inside the caller's map before validation, so validators
		// and the database see trimmed text; StringSetting values keep their spaces.
		trimNonStringValues(group, values);

		if (!group.getSettings().isEmpty() && (group.getSettings().get(0) instanceof ComplexSetting))
			isComplexGroup = true;

		// record down if settings have been changed and saved to a database
		// after validation we will check if
		// setting group has class implementation to deal with notification
		boolean hasChangedSaved = false;

		// Unless ignoreValidation is set, all errors from validateSettings are thrown together and
		// nothing is written; upgradeSettings passes true.
		if (!ignoreValidation) {
			List<ValidationResult> errors = validateSettings(group, values);

			if (!errors.isEmpty()) {
				throw new SettingValidationException(errors);
			}
		}

		// Diff pass over the stored rows. Each submitted key that matches a row is compared,
		// written if changed, and removed from the caller's map, so after the loop values holds
		// only the names that need new rows.
		Collection<Setting> settings = findSettingsByGroup(groupPath);
		for (Setting setting : settings) {
			if (values.containsKey(setting.getName())) {
				String newValue = values.get(setting.getName());
				String currentValue = setting.getValue();

				// Null on either side compares as empty text, so a stored null and a submitted
				// empty string count as unchanged and are neither rewritten nor audited.
				if (setting.getValue() == null) {
					currentValue = "";
				}

				// a null new value is compared as an empty string
				if (newValue == null) {
					newValue = "";
				}

				boolean hasChanged = !(newValue.equals(currentValue));
				if (hasChanged) {
					// The submitted value is stored as given, so a submitted null is written as
					// null, not as empty text.
					setting.setValue(values.get(setting.getName()));
					setting.setUpdateDate(new Date());
					entityManager.merge(setting);
					try {
						// Each change is flushed at once so a database error shows up here; the
						// error is logged and rethrown, which stops the rest of the save.
						entityManager.flush();
					}
					catch (RuntimeException e) {
						logger.error("Exception while doing flush() : " + e.getMessage());
						e.printStackTrace();
						throw e;
					}

					getSettingsCache().cacheSetting(setting);

					audit("UPDATE", " -SETTING- " + setting.getName() + " -HAS VALUE- " + currentValue + " -- CHANGED TO: " + setting.getValue());

					hasChangedSaved = true;

				}

				values.remove(setting.getName());
			}
			else if (isComplexGroup) {
				// Only complex groups delete rows that are absent from the map; in simple groups
				// such rows stay as they are.
				entityManager.remove(setting);

				getSettingsCache().removeSettingCache(setting);

				audit("DELETE", " -SETTING- " + setting.getName() + " -WITH VALUE- " + setting.getValue());

				hasChangedSaved = true;
			}

		}

		// The persisted group row is looked up by path so the new rows below can reference it.
		com.sysavio.neptune.realm.persist.SettingGroup persistedGroup = null;
		try {
			Query query = entityManager.createNamedQuery("SettingGroup.FindByPath");
			query.setParameter("path", group.getPath());
			persistedGroup = (com.sysavio.neptune.realm.persist.SettingGroup) query.getSingleResult();
		}
		catch (NoResultException e) {

		}

		// Each name left in values becomes a new row with the submitted value; the row is cached
		// and audited as CREATE.
		for (String settingName : values.keySet()) {
			Setting persistedSetting = new Setting();
			persistedSetting.setCreateDate(new Date());
			persistedSetting.setUpdateDate(persistedSetting.getCreateDate());
			persistedSetting.setName(settingName);
			persistedSetting.setValue(values.get(settingName));
			persistedSetting.setGroup(persistedGroup);
			entityManager.persist(persistedSetting);
			getSettingsCache().cacheSetting(persistedSetting);

			audit("CREATE", " -SETTING- " + persistedSetting.getName() + " -WITH VALUE- " + persistedSetting.getValue());

			hasChangedSaved = true;
		}

		// if new change setting class is not null then we will notify setting
		// implementation class that value has been changed
		if (group.getChangeSettingsNotificationClass() != null && hasChangedSaved) {

			// The listener class is created by name on each save that changed something and
			// receives the group's full properties after the changes. Failures to load or run it
			// are logged and do not stop the method.
			try {
				Class<INeptuneSettingChangeListener> neptuneSettingChangeListener = (Class<INeptuneSettingChangeListener>) Thread.currentThread()
								.getContextClassLoader().loadClass(group.getChangeSettingsNotificationClass());
				INeptuneSettingChangeListener listener = neptuneSettingChangeListener.newInstance();
				listener.settingsChanged(getProperties(groupPath));
			}
			catch (ClassNotFoundException e) {
				logger.error("Can't found class " + group.getChangeSettingsNotificationClass() + " : " + e.getMessage());
			}
			catch (Exception ex) {
				logger.error("Error on executing class " + group.getChangeSettingsNotificationClass() + " : " + ex.getMessage());
			}
		}

		// The update is published for the group even when nothing changed; then the stored values
		// are re-validated to refresh the group's error flag.
		getSettingsCache().publishSettingsUpdate(group.getPath());

		validateSettingGroup(group.getPath());
	}

	/**
	 * Saves all settings with the same Group Path, validating them. Check
	 * saveSettings(String groupPath, Map<String, String> values, boolean
	 * ignoreValidation)
	 */
	@Override
	public void saveSettings(String groupPath, Map<String, String> values) throws SettingValidationException {

		// Delegates with ignoreValidation false, so the values must pass validateSettings before
		// anything is written.
		saveSettings(groupPath, values, false);

	}

	/**
	 * This method will receive a map of multiple settings group(Keys) + a map of
	 * the settings (Keys) + their values. It will perform a rollback if one of
	 * the 'saveSettings' call(s) throw a validation exception.
	 */
	@Override
	public void importAllSettings(Map<String, Map<String, String>> settings, boolean ingoreValidation) throws SettingValidationException {

		// Groups are saved one by one in the map's key order. The first SettingValidationException
		// marks the container transaction rollback-only, so groups already saved in this
		// transaction are undone, and the exception is rethrown.
		Set<String> paths = settings.keySet();

		for (String groupPath : paths) {

			Map<String, String> values = settings.get(groupPath);

			try {
				saveSettings(groupPath, values, ingoreValidation);
			}
			catch (SettingValidationException e) {
				logger.error("ERROR on saving settings to DB: " + e.getMessage());
				ctx.setRollbackOnly();
				// re throwing the exception so the caller can also know what happened
				throw e;
			}

		}

	}

	/**
	 * Validates the given values against the definitions of the group.
	 * 
	 * @param group
	 * @param values
	 * @return
	 */
	protected List<ValidationResult> validateSettings(SettingGroup group, Map<String, String> values) {
		// saveSettings treats an empty returned list as success.
		SettingsValidatorService validationService = new SettingsValidatorService();
		List<ValidationResult> errors = validationService.validateSettings(group, values);
		return errors;
	}

	/**
	 * Validates the stored values of a group and marks or clears the group as having errors.
	 */
	public List<ValidationResult> validateSettingGroup(final String groupPath) {

		// Checks the stored values, not the submitted ones, using the
		// SIMPLE_GROUP_UNDEFINED_SETTINGS validation group, and records the outcome in the DAO:
		// any message marks the group, and no messages clear its mark.
		SettingsValidatorService validationService = new SettingsValidatorService(ValidationGroup.SIMPLE_GROUP_UNDEFINED_SETTINGS);
		List<ValidationResult> validationMessages = validationService.validateSettings(getSettingsDefinitionDAO()
						.getSettingDefinitionsForGroup(groupPath), getProperties(groupPath));

		if (!validationMessages.isEmpty())
			getSettingsDefinitionDAO().setGroupWithErrors(groupPath);
		else
			getSettingsDefinitionDAO().clearGroupErrors(groupPath);

		return validationMessages;

	}

	public Set<String> getInconsistentSettingGroupList() {
		// Returns the groups currently marked by validateSettingGroup.
		return getSettingsDefinitionDAO().getGroupsWithErrors();
	}

	public List<SettingGroup> getAllSettingDefinitions() {
		return getSettingsDefinitionDAO().getAllSettingDefinitions();
	}

	public List<SettingGroup> findSettingDefinitions(final String filter) {
		return getSettingsDefinitionDAO().findSettingDefinitions(filter);
	}

	@Override
	public String getPropertiesAsJSON(String settingsPath) {
		// Returns null when no definitions exist for the path; otherwise SettingToJSONConverter
		// combines the definitions with the current values.
		SettingGroup group = getSettingsDefinitionDAO().getSettingDefinitionsForGroup(settingsPath);
		if (group != null) {
			ObjectNode root = (new SettingToJSONConverter(group, getProperties(settingsPath))).convert();
			return root.toString();
		}
		return null;
	}

	@Override
	public String getAllSettingDefinitionsAsJSON() {

		String seetingGroupsAsJSON = null;

		// Builds a settingGroups list with one entry per defined group, each wrapping a
		// settingGroup object that holds path and settings. settings holds the JSON text from
		// getPropertiesAsJSON, so it is serialized as an escaped string, not as a nested object.
		Map<String, Object> settingGroupsJSON = new HashMap<String, Object>();

		List<Object> settingGrouplist = new ArrayList<Object>();

		List<SettingGroup> settingGroups = getAllSettingDefinitions();

		for (SettingGroup settingGroup : settingGroups) {

			String jsonProperties = getPropertiesAsJSON(settingGroup.getPath());

			Map<String, Object> settingsJSON = new HashMap<String, Object>();

			Map<String, Object> settingGroupJSON = new HashMap<String, Object>();

			settingsJSON.put("path", settingGroup.getPath());

			settingGroupJSON.put("settingGroup", settingsJSON);

			// settingsJSON is already inside settingGroupJSON, so a key added after that still
			// appears in the output.
			settingsJSON.put("settings", jsonProperties);

			settingGrouplist.add(settingGroupJSON);
		}

		settingGroupsJSON.put("settingGroups", settingGrouplist);

		ObjectMapper mapper = new ObjectMapper();

		// A serialization failure is printed, and the method then returns null.
		try {

			seetingGroupsAsJSON = mapper.writeValueAsString(settingGroupsJSON);

		}
		catch (JsonGenerationException e) {
			
			e.printStackTrace();
		}
		catch (JsonMappingException e) {
			
			e.printStackTrace();
		}
		catch (IOException e) {
			
			e.printStackTrace();
		}

		return seetingGroupsAsJSON;
	}

	@Override
	public void saveSingleSetting(String groupPath, String setting, String value) throws SettingValidationException {

		// The whole current group is resubmitted with one value replaced, so validation sees every
		// value and a complex group does not delete its other settings.
		Map<String, String> groupSettings = getProperties(groupPath);

		groupSettings.put(setting, value);

		this.saveSettings(groupPath, groupSettings);

	}

	/**
	 * Uses log4j to register the actions performed in the Neptune settings
	 * subsystem, together with the name of the current user.
	 */
	private void audit(String action, String message) {

		// The user name is read from the authorization service at the time of each call, and the
		// line is logged at info level.
		String userName = authorizationService.getUserName();
			
		logger.info("SETTING ACTION: " + action + " --  DONE BY USER: " + userName + " ====>MESSAGE: " + message);

	}

	private void trimNonStringValues(SettingGroup group, Map<String, String> values) {
		// The walk starts at the top-level definitions with an empty parent path, so a top-level
		// complex setting is never treated as an array.
		String parentPath = "";
		for (SettingDefinition def : group.getSettings()) {
			trimNonStringValues(parentPath, def, values);
		}
	}

	private void trimNonStringValues(String parentPath, SettingDefinition def, Map<String, String> values) {
		// Builds each definition's key by joining the parent path and the name with a dot, and
		// recurses into complex settings; for example, parent path a and name b give a.b.
		String currentPath = def.getName();
		if (!parentPath.isEmpty()) {
			currentPath = parentPath + SETTING_PATH_SEPARATOR + currentPath;
		}

		if (def instanceof ComplexSetting) {
			ComplexSetting complex = (ComplexSetting) def;
			// A nested complex setting is an array when max is unset or above 1. Its indexes come
			// from the submitted keys: with path root.items and keys root.items[0].port and
			// root.items[3].port, the highest index is 3, so subkeys are visited for 0 through 3.
			// Indexes with no keys do no harm, because only keys that are present get trimmed.
			boolean isArray = complex.getMax() == null || complex.getMax().intValue() > 1;
			isArray = !parentPath.isEmpty() && isArray;
			if (isArray) {
				int arrayLength = -1;
				String arrayStart = currentPath + "[";
				for (String key : values.keySet()) {
					if (key.startsWith(arrayStart)) {
						// An empty [] is skipped (validation reports it); a key with this prefix but
						// no closing ']' or a non-numeric index makes this throw.
						int arrayCloseIndex = key.indexOf("]", arrayStart.length());
						String currentIndexStr = key.substring(arrayStart.length(), arrayCloseIndex);
						if (currentIndexStr.isEmpty()) {
							continue;
						}
						int currentIndex = Integer.parseInt(currentIndexStr);
						if (currentIndex > arrayLength) {
							arrayLength = currentIndex;
						}
					}
				}

				// arrayLength stays -1 when no key has this prefix, so nothing under the array is
				// visited.
				if (arrayLength >= 0) {
					for (int i = 0; i <= arrayLength; i++) {
						for (SettingDefinition sub : complex.getSettings()) {
							String currentIndexedPath = currentPath + "[" + i + "]";
							trimNonStringValues(currentIndexedPath, sub, values);
						}
					}
				}
			}
			else {
				// A non-array complex setting only extends the path for its children, with no
				// index added.
				for (SettingDefinition sub : complex.getSettings()) {
					trimNonStringValues(currentPath, sub, values);
				}
			}
		}
		else {
			// Only leaf values that are present and not StringSetting are trimmed; a stored null
			// stays null, and absent keys are not added.
			if (values.containsKey(currentPath) && !(def instanceof StringSetting)) {
				String value = values.get(currentPath);
				if (value != null) {
					values.put(currentPath, value.trim());
				}
			}
		}
	}

	public List<SettingGroup> findSettingDefinitionsByParentPath(final String filter) {
		// Passes the filter to the DAO's parent-path search.
		return getSettingsDefinitionDAO().findSettingDefinitionsByParentPath(filter);
	}
}
