package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * UiRoleKey
 * <p/>
 * 
 *          Key value for the UiRole client wrapper: the id of the role.
 */
public class UiRoleKey implements IsSerializable {

    private Long id;

    /**
     * GWT RPC needs this no-argument constructor. The key then has no value assigned.
     */
    public UiRoleKey() {
    }

    public UiRoleKey(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * A key without an id belongs to a role that has not been saved yet.
     */
    public boolean isValueAssigned() {
        return id != null;
    }

    @Override
    public int hashCode() {
        // With no id, identity is used, as in equals.
        return id != null ? id.hashCode() + 7 : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UiRoleKey)) {
            return false;
        }
        UiRoleKey other = (UiRoleKey) obj;
        if (id != null) {
            return id.equals(other.id);
        }
        else if (other.id != null) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Id 42 gives "42" and a key without id gives "", and parse reverses this.
     */
    @Override
    public String toString() {
        return id != null ? id.toString() : "";
    }

    /**
     * Parse and generate object based on key string.
     */
    public static UiRoleKey parse(String roleKey) {
        if (roleKey == null) {
            throw new RuntimeException("Cannot parse null string to UiRoleKey.");
        }

        // A non-numeric id throws NumberFormatException.
        String idValue = roleKey.trim();
        return new UiRoleKey(idValue.length() > 0 ? Long.valueOf(Long.parseLong(idValue)) : null);
    }
}
