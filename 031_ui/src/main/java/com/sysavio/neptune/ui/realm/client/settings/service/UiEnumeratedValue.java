package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * One allowed value of an enumeration setting: the stored value and its display name.
 */
public class UiEnumeratedValue implements IsSerializable
{

    private List<UiLocalizedString> displayName;
    private String value;

    public List<UiLocalizedString> getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(List<UiLocalizedString> displayName)
    {
        this.displayName = displayName;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
