package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * A setting made of other settings. It may occur between min and max times; a null bound is
 * unset, and a null max allows any number of occurrences.
 */
public class UiComplexSetting extends UiSettingDefinition implements IsSerializable {

    private static final long serialVersionUID = 1L;

    protected Integer min;
    protected Integer max;
    protected List<UiSettingDefinition> settings;

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public List<UiSettingDefinition> getSettings() {
        return settings;
    }

    public void setSettings(List<UiSettingDefinition> settings) {
        this.settings = settings;
    }

}
