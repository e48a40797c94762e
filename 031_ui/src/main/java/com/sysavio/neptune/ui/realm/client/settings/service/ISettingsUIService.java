package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;

/**
 * This path is resolved against the GWT module base URL and must match the server's servlet
 * mapping, or every call fails.
 */
@RemoteServiceRelativePath("service/realm/ISettingsUIService")
public interface ISettingsUIService extends RemoteService {

    /**
     * Return all possible settings that may be used
     * @return
     * @throws NeptuneException
     */
    List<UiSettingGroup> getAllSettingDefinitions() throws NeptuneException;
    
    /** Obtain a group of settings by filter
     * 
     * @param filter
     * @return
     */
    List<UiSettingGroup> findSettingDefinitions(String filter) throws NeptuneException;
    
    /**
     * Obtain the settings values
     * @param filter
     * @return
     */
    Map<String, String> getSettingsValues(String filter) throws NeptuneException;

    UiTokenAndSettings getTokenAndSettings(String filter) throws NeptuneException;

    /**
     * The values map pairs with the group definition it is saved against.
     */
    void saveSettings(UiSettingGroup settingsDef, Map<String, String> settingsValues)  throws NeptuneException;

    List<String> validateSettingGroup(String groupName) throws NeptuneException;

    /**
     * A boxed Boolean is used because the async callback needs an object type.
     */
    Boolean hasInconsistentGroups() throws NeptuneException;
    
}
