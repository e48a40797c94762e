/*
 * Identifies a user by an optional id and an optional external key, and turns into a string with
 * toString and back with parse. Equality and hashing look at the external key first, then the id,
 * and fall back to object identity when neither is set.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Key value for UiUser client wrapper.
 */
public class UiUserKey implements IsSerializable {

    /**
     * toString and parse must use the same separator.
     */
    private static final String ENTRY_SEPARATOR = ":::";

    private Long id;

    private String externalKey;

    public UiUserKey() {
    }

    public UiUserKey(Long id, String externalKey) {
        this.id = id;
        this.externalKey = externalKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    /**
     * A key built for an unsaved local user has neither part set.
     */
    public boolean isValueAssigned() {
        return externalKey != null || id != null;
    }

    @Override
    public int hashCode() {
        // Uses the same precedence as equals, so keys that are equal also hash equally.
        int result = 0;
        if (externalKey != null) {
            result = externalKey.hashCode() + 23;
        }
        else if (id != null) {
            result = id.hashCode() + 7;
        }
        else {
            result = super.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UiUserKey)) {
            return false;
        }
        UiUserKey other = (UiUserKey) obj;
        if (this.externalKey != null) {
            return this.externalKey.equals(other.externalKey);
        }
        else if (other.externalKey != null) {
            return false;
        }
        else if (this.id != null) {
            return this.id.equals(other.id);
        }
        else if (other.id != null) {
            return false;
        }
        // With neither part set, a key equals only itself, which matches the identity hash.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder();

        // For example, id 5 with no external key gives "5:::", and an external key alone gives
        // ":::" followed by that key.
        if (id!=null) value.append(id.toString());
        value.append(ENTRY_SEPARATOR);
        if (externalKey!=null) value.append(externalKey);

        return value.toString();
    }

    /**
     * Parse  and generate object based on key string.
     */
    public static UiUserKey parse(String userKey) {
        UiUserKey result = new UiUserKey();

        if (userKey == null) {
            throw new RuntimeException("Cannot parse null string to UiUserKey.");
        }

        // A limit of 2 keeps any later ":::" inside the external key. "5:::" splits into "5" and
        // an empty part, while text without the separator throws.
        String[] entries = userKey.split(ENTRY_SEPARATOR, 2);
        if ( entries.length != 2 ) {
            throw new RuntimeException("Cannot parse string to UiUserKey: " + userKey);
        }

        String idValue = entries[0].trim();
        String externalKeyValue = entries[1].trim();

        // A blank part stays null, and a non-numeric id throws NumberFormatException.
        if ( idValue.length() > 0 ) result.id = Long.parseLong(idValue);
        if ( externalKeyValue.length() > 0 ) result.externalKey = externalKeyValue;

        return result;
    }
}
