/*
 * Floating-point setting definition carrying a default and optional lower and upper bounds. All
 * three are boxed Float fields, so each may be null, and setters store values unchecked, leaving
 * any ordering of minimum, default and maximum to callers.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiFloatSetting extends UiSettingDefinition implements IsSerializable {

    private static final long serialVersionUID = 1L;

    protected Float defaultValue;
    protected Float minimumValue;
    protected Float maximumValue;
    
    public Float getDefaultValue() {
        return defaultValue;
    }
    
    public void setDefaultValue(Float value) {
        defaultValue = value;
    }
    
    public Float getMinimumValue() {
        return minimumValue;
    }
    
    public void setMinimumValue(Float value) {
        minimumValue = value;
    }
    
    public Float getMaximumValue() {
        return maximumValue;
    }
    
    public void setMaximumValue(Float value) {
        maximumValue = value;
    }
}
