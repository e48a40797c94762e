/*
 * Turns role keys into strings and back for the table toolkit by delegating to UiRoleKey.parse and
 * UiRoleKey.toString, so parse must accept what toString produces.
 */
package com.sysavio.neptune.ui.realm.client.tab.role;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * UiRoleKeySerializer
 */
class UiRoleKeySerializer implements KeySerializer<UiRoleKey> {

    public UiRoleKeySerializer() {
        super();
    }

    @Override
    public UiRoleKey fromString(String keyString) {
        return UiRoleKey.parse(keyString);
    }

    @Override
    public String toString(UiRoleKey key) {
        return key.toString();
    }

}
