/*
 * Asynchronous client-side counterpart of ISettingsUIService for GWT RPC: each method keeps the
 * name and leading parameters of its synchronous twin, drops the return value and throws clause,
 * and takes a trailing AsyncCallback whose onSuccess receives the result and whose onFailure
 * receives any thrown NeptuneException or transport error.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;
import java.util.Map;

public interface ISettingsUIServiceAsync extends RemoteService {

    void getAllSettingDefinitions(AsyncCallback<List<UiSettingGroup>> asyncCallback);

    void findSettingDefinitions(String filter, AsyncCallback<List<UiSettingGroup>> asyncCallback);

    void getSettingsValues(String filter, AsyncCallback<Map<String, String>> asyncCallback);

    void getTokenAndSettings(String filter, AsyncCallback<UiTokenAndSettings> asyncCallback);
    
    void saveSettings(UiSettingGroup settingsDef, Map<String, String> settingsValues, AsyncCallback<Void> asyncCallback);

    void validateSettingGroup(String groupName, AsyncCallback<List<String>> asyncCallback);

    void hasInconsistentGroups(AsyncCallback<Boolean> asyncCallback);
    
}
