package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;

/**
 * SettingsUIService Service.
 *
 */
@RemoteServiceRelativePath(value="service/realm/ISettingsUIService")
public interface ISettingsUIService extends RemoteService {
    
    /**
     * Retrieves setting definitions for all groups.
     * @return list of {@linkplain UiSettingGroup} or an empty
     * list when nothing is found
     * @throws NeptuneException on error
     */
    public List<UiSettingGroup> getAllSettingDefinitions() throws NeptuneException;
            
    /**
     * Retrieves setting definitions for a specified group
     * @param settingGroupName specified group name, will be supplied with a wild 
     * card (* or %). 
     *  Use an empty string or "*" to retrieve all groups.
     * @return list of {@linkplain UiSettingGroup} or an empty
     * list when nothing is found
     * @throws NeptuneException
     */
    public List<UiSettingGroup> findSettingDefinitions(String settingGroupName) throws NeptuneException;
    
    /**
     * Fetches persisted values for a set of Settings
     * @param settingGroupName a setting group name to retrieve its settings
     * @return a Map of the Setting Group names and their values
     * @throws NeptuneException
     */
    public Map<String,String> getSettingsValues(String settingGroupName) throws NeptuneException;
    
    /**
     * Saves the given key-value map for the group. The form side builds its keys as full setting
     * paths, for example "Root.Out[1].name".
     */
    public void saveSettings(UiSettingGroup uiSettingGroup, Map<String,String> keyValueMap) throws NeptuneException;
    
    /**
     * Returns a list of strings for the named group. Callers get it through the async counterpart,
     * which takes the group name under a different parameter name.
     */
    public List<String> validateSettingGroup(String settingGroupName) throws NeptuneException;
    
    /**
     * The result is a boxed Boolean, so the async callback receives the same boxed type.
     */
    public Boolean hasInconsistentGroups() throws NeptuneException;
    
}
