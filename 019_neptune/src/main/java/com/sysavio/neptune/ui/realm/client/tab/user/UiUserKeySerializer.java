/*
 * Converts table keys between UiUserKey and String by delegating to UiUserKey.parse and the key's
 * own toString, so a key written out can be read back only if parse accepts that format.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * Handle serialization to/from {@link UiUserKey} and String.
 */
class UiUserKeySerializer implements KeySerializer<UiUserKey> {

    public UiUserKeySerializer() {
    }
    
    @Override
    public UiUserKey fromString(String keyString) {
        return UiUserKey.parse(keyString);
    }

    @Override
    public String toString(UiUserKey key) {
        // A null key throws NullPointerException here.
        return key.toString();
    }

}
