package com.sysavio.neptune.configuration.settings.service;

import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.validation.SettingValidationException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The interface to the service responsible for loading Setting definitions, values and Setting Group objects.
 *
 */
public interface ISettingsService {

    /**
     * Returns a pName->pValue Map of the values associated with the pCatalogKey Settings Catalog Key.
     *
     * @param pCatalogKey the Settings Group external key.
     * @return the pName->pValue Map of the values associated with the pCatalogKey Settings Catalog Key.
     */
    Map<String, String> getProperties(String pCatalogKey);

    /**
     * Returns the stored settings of a Settings Group, read from the database.
     *
     * @param pCatalogKey the Settings Group external key.
     * @return the stored settings of the group, empty if it has none.
     */
    Collection<Setting> findSettingsByGroup(String pCatalogKey);

    /**
     * Save Settings of the specified Settings Group. Should validate the values to be saved.
     *
     * @param pCatalogKey - the Settings Group External Key for the setting being saved.
     * @param pProperties - The properties to save. Note, all the properties in the Settings Group should be  present in
     *                    this Map.
     * @throws SettingValidationException
     */
    void saveSettings(String pCatalogKey, Map<String, String> pProperties) throws SettingValidationException;

    /**
     * Save Settings of the specified Settings Group.
     *
     * @param pCatalogKey - the Settings Group External Key for the setting being saved.
     * @param pProperties - The properties to save. Note, all the properties in the Settings Group should be  present in
     *                    this Map.
     * @param pValidation - true - validate the value before saving.
     * @throws SettingValidationException
     */
    void saveSettings(String pCatalogKey, Map<String, String> pProperties, boolean pValidation)
            throws SettingValidationException;

    /**
     * Saves the value of a single setting.
     *
     * @param pSettingCatalogKey   the External Catalog Key for the Settings Group.
     * @param pSettingExternalKey, the external key of the setting to save.
     * @param pSettingValue        - the setting value.
     * @throws SettingValidationException
     */
    void saveSingleSetting(String pSettingCatalogKey, String pSettingExternalKey, String pSettingValue)
            throws SettingValidationException;

    /**
     * Saves all the setting values in destination pool.
     *
     * @param pSettingValues      a Map of <Setting Group External Key, Property Map>
     * @param pValueValidationSkip - true if the values should not be validated, false if they should.
     * @throws SettingValidationException
     */
    void importAllSettings(Map<String, Map<String, String>> pSettingValues, boolean pValueValidationSkip)
            throws SettingValidationException;

    /**
     * Sets the setting's values to that stored in the database.
     *
     * @param pCatalogKey - the External Catalog Key of the Settings Group to load the setting values for.
     */
    void loadSettings(String pCatalogKey);

    /**
     * Validates the passed in setting group. Includes the values from the database for evaluation.
     *
     * @param pSettingsGroupExternalKey the External Key of the Settings Group to check.
     * @return the ValidationResult of the items within the group.
     */
    List<ValidationResult> validateSettingGroup(String pSettingsGroupExternalKey);

    /**
     * Get all the setting definitions (Groups and their settings).
     *
     * @return a List of all the Setting Groups.
     */
    List<SettingGroup> getAllSettingDefinitions();

    /**
     * Get some specific setting groups from the settings tree.
     *
     * @param pSurfacePath the path of the settings to search for such as 'Content Management System/Content Ingest'
     * @return a List of Setting groups or an empty List.
     */
    List<SettingGroup> findSettingDefinitions(String pSurfacePath);

    /**
     * Finds and returns SettingGroup objects under the passed in parent path. For example, get the settings under
     * "Content Management System" or just get one definition.
     *
     * @param pSurfacePath the path of the settings to search for such as 'Content Management System'
     * @return a List of Setting groups or an empty List.
     */
    List<SettingGroup> findSettingDefinitionsByParentPath(String pSurfacePath);

    /**
     * Returns the list of setting groups that are in the definition file but not in the database.
     * This would indicate an inconsistency between the settings definition files and the database and that the DB
     * needs to be updated.
     *
     * @return the list of the settings groups inconsistent between with the database.
     */
    Set<String> getInconsistentSettingGroupList();

    /**
     * Returns all the setting definitions in the defition tree in a JSON format.
     *
     * @return GSON fromated setting definition string.
     */
    String getAllSettingDefinitionsAsJSON();

    /**
     * Gets the properties for the specified group name and returns them as a GSON fromatted string.
     *
     * @param pGroupName - the Group Name to get Property values for.
     * @return the GSON formatted Property values for the Group. If no Group or values exist, an empty {}.
     */
    String getPropertiesAsJSON(String pGroupName);
}
