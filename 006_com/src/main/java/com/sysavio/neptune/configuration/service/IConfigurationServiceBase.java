package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.configuration.entity.ICustomerProductInfo;
import com.sysavio.neptune.configuration.entity.IPrepackInfo;
import com.sysavio.neptune.configuration.entity.IProductInfo;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.util.Map;

/**
 * interface for accessing and changing the running configuration.
 */
public interface IConfigurationServiceBase {
    /**
     * @param relativePath {@link String}
     * @return {@link File}
     */
    public File getFile(String relativePath);

    /**
     * @param installRealPath {@link String}
     * @param relativePath {@link String}
     * @return {@link File}
     */
    public File getFile(String installRealPath, String relativePath);

    /**
     * @return {@link String}
     */
    public String getInstallDirectory();

    /**
     * @return {@link IProductInfo}
     */
    @SuppressWarnings("all")
    public IProductInfo getProductInfo();

    /**
     * @return {@link ICustomerProductInfo}
     */
    @SuppressWarnings("all")
    public ICustomerProductInfo getCustomerProductInfo();

    /**
     * @return {@link IPrepackInfo}
     */
    @SuppressWarnings("all")
    public IPrepackInfo getPrepackInfo();

    /**
     * @param group {@link String}
     * @return {@link Map}<{@link String}, {@link String}>
     */
    public Map<String, String> getProperties(String group);

    /**
     * @return {@link String}
     */
    @SuppressWarnings("all")
    public String getAllSettingDefinitionsAsJSON();

    /**
     * @param group {@link String}
     * @return {@link String}
     */
    @SuppressWarnings("all")
    public String getPropertiesAsJSON(String group);

    /**
     * @param group {@link String}
     * @param settings {@link Map}<{@link String}, {@link String}>
     * @param bulkSaveExistingProperties boolean
     * @throws SettingValidationException
     */
    @SuppressWarnings("all")
    public void saveSettings(String group, Map<String, String> settings, boolean bulkSaveExistingProperties)
            throws SettingValidationException;

    /**
     * @param group {@link String}
     * @param settings {@link Map}<{@link String}, {@link String}>
     * @throws SettingValidationException
     */
    @SuppressWarnings("all")
    public void saveSettings(String group, Map<String, String> settings)
            throws SettingValidationException;

    /**
     * @param group {@link String}
     * @param settingName {@link String}
     * @param settingValue {@link String}
     * @throws SettingValidationException
     */
    @SuppressWarnings("all")
    public void saveSingleSetting(String group, String settingName, String settingValue)
            throws SettingValidationException;

    /**
     * @param settings {@link Map}<{@link String}, {@link Map}<{@link String}, {@link String}>>
     * @param skipImportIfSettingHasData boolean
     * @throws SettingValidationException
     */
    @SuppressWarnings("all")
    public void importAllSettings(Map<String, Map<String, String>> settings, boolean skipImportIfSettingHasData)
            throws SettingValidationException;
}
