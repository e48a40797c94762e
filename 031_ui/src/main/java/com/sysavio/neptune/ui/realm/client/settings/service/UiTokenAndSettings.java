package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

/**
 * The access token of the session together with the values of one setting group, returned in one
 * response.
 */
public class UiTokenAndSettings implements IsSerializable
{

    private String token;
    private Map<String, String> settings;

    /**
     * GWT RPC needs this no-argument constructor.
     */
    public UiTokenAndSettings()
    {
    }

    public UiTokenAndSettings(String token, Map<String, String> settings)
    {
        this.token = token;
        this.settings = settings;
    }

    public String getToken()
    {
        return token;
    }

    public Map<String, String> getSettings()
    {
        return settings;
    }

}
