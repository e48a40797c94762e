package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of settings, identified by its path. Groups form a tree through their parent path; the
 * service returns the root groups with the other groups hung under them as children.
 */
public class UiSettingGroup implements IsSerializable
{

    private List<UiLocalizedString> displayName;
    private String path;
    /**
     * Null or blank for a root group.
     */
    private String parentPath;
    private List<UiSettingDefinition> settings = new ArrayList<UiSettingDefinition>();
    /**
     * Never null, so children can be added right away.
     */
    private List<UiSettingGroup> children = new ArrayList<UiSettingGroup>();
    /**
     * True when the stored values of the group failed validation.
     */
    private boolean hasErrors;

    public List<UiLocalizedString> getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(List<UiLocalizedString> displayName)
    {
        this.displayName = displayName;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getParentPath()
    {
        return parentPath;
    }

    public void setParentPath(String parentPath)
    {
        this.parentPath = parentPath;
    }

    public List<UiSettingDefinition> getSettings()
    {
        return settings;
    }

    public void setSettings(List<UiSettingDefinition> settings)
    {
        this.settings = settings;
    }

    public List<UiSettingGroup> getChildren()
    {
        return children;
    }

    public boolean hasErrors()
    {
        return hasErrors;
    }

    public void markHasErrors(boolean hasErrors)
    {
        this.hasErrors = hasErrors;
    }

}
