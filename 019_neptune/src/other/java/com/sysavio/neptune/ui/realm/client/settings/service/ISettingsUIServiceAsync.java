package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;
import java.util.Map;

/**
 * SettingsUIService Service.
 *
 */
public interface ISettingsUIServiceAsync extends RemoteService {
    
    /**
     * Retrieves all setting definitions.
     * @param callback with list of {@linkplain UiSettingGroup} or an empty
     * list when nothing is found
     */
    public void getAllSettingDefinitions(AsyncCallback<List<UiSettingGroup>> callback);
            
    /**
     * Retrieves setting definitions for a specified group
     * @param settingGroupName specified group name, will be supplied with a wild 
     * card (* or %).
     *  Use an empty string or "*" to retrieve all groups.
     * @param callback with list of {@linkplain UiSettingGroup} or an empty
     * list when nothing is found
     */
    public void findSettingDefinitions(String settingGroupName, AsyncCallback<List<UiSettingGroup>> callback);
    
    /**
     * Fetches persisted values for a set of Settings
     * @param settingGroupName a setting group name to retrieve its settings
     * @param callback with a Map of the Setting Group names and their values
     */
    public void getSettingsValues(String settingGroupName, AsyncCallback<Map<String,String>> callback);
    
    /**
     * GWT pairs each service method with an async method of the same name that adds an
     * AsyncCallback as the last argument. Because the result type is Void, the callback receives
     * null on success.
     */
    public void saveSettings(UiSettingGroup uiSettingGroup, Map<String, String> keyValueMap, AsyncCallback<Void> callback);
    
    /**
     * This is the counterpart of validateSettingGroup. Only the parameter position matters to the
     * pairing, not its name.
     */
    public void validateSettingGroup(String groupName, AsyncCallback<List<String>> callback);
    
    /**
     * The callback receives the Boolean returned by hasInconsistentGroups.
     */
    public void hasInconsistentGroups(AsyncCallback<Boolean> callback);
}
