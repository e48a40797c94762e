/*
 * Base definition shared by every setting type. Subclasses add a typed default and limits, while
 * this class holds the name, localized display name and help text, the required, multi-valued and
 * restart flags, and the visibility. Instances implement IsSerializable, so GWT RPC can send them
 * between browser and server.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UiSettingDefinition implements IsSerializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Display name and help text are lists of localized strings, and their getters return the
     * stored lists by reference rather than copies.
     */
    protected List<UiLocalizedString> displayName;
    protected List<UiLocalizedString> helpText;
    protected String name;
    /**
     * The primitive flags are false until set, while visibility stays null until setVisibility is
     * called.
     */
    protected boolean required;
    protected boolean multiValued;    
    protected boolean restartRequired;
    protected UiSettingVisibility visibility;        


    public List<UiLocalizedString> getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(List<UiLocalizedString> displayName)
    {
        this.displayName = displayName;
    }

    public List<UiLocalizedString> getHelpText()
    {
        return helpText;
    }

    public void setHelpText(List<UiLocalizedString> helpText)
    {
        this.helpText = helpText;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean getMultiValued()
    {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued)
    {
        this.multiValued = multiValued;
    }

    public boolean isRestartRequired()
    {
        return restartRequired;
    }

    public void setRestartRequired(boolean restartRequired)
    {
        this.restartRequired = restartRequired;
    }
     
    
    public UiSettingVisibility getVisibility()
    {
        return visibility;
    }

    public void setVisibility(UiSettingVisibility visibility)
    {
        this.visibility = visibility;
    }

}
