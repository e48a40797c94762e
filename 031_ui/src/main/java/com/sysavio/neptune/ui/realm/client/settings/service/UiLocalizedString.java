package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A text in one language. The language may be left unset when the text is already localized.
 */
public class UiLocalizedString implements IsSerializable
{

    private String lang;
    private String value;

    public String getLang()
    {
        return lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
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
