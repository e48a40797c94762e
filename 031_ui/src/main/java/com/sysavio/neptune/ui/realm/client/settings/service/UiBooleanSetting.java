/*
 * Boolean setting definition whose default is a boxed Boolean, so a definition can carry null as
 * well as true or false.
 */
package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiBooleanSetting extends UiSettingDefinition implements IsSerializable {

    private static final long serialVersionUID = 1L;

    protected Boolean defaultValue;
    
    public Boolean isDefaultValue() {
        return defaultValue;
    }
    
    public void setDefaultValue(Boolean value) {
        defaultValue = value;
    }

}
