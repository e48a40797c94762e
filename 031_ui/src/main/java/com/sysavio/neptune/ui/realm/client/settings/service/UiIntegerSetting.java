/*
 * Integer setting definition whose default and bounds are held as BigInteger, so values are not
 * limited to the int or long range and each may be null. Setters store values as given, and
 * nothing here checks that the default lies between minimum and maximum.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.math.BigInteger;

public class UiIntegerSetting extends UiSettingDefinition implements IsSerializable {

    private static final long serialVersionUID = 1L;

    protected BigInteger defaultValue;
    protected BigInteger minimumValue;
    protected BigInteger maximumValue;
    
    public BigInteger getDefaultValue() {
        return defaultValue;
    }
    
    public void setDefaultValue(BigInteger value) {
        defaultValue = value;
    }
    
    public BigInteger getMinimumValue() {
        return minimumValue;
    }
    
    public void setMinimumValue(BigInteger value) {
        minimumValue = value;
    }
    
    public BigInteger getMaximumValue() {
        return maximumValue;
    }
    
    public void setMaximumValue(BigInteger value) {
        maximumValue = value;
    }
    
}
