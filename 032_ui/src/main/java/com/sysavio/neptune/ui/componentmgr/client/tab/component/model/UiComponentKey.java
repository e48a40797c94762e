package com.sysavio.neptune.ui.componentmgr.client.tab.component.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Key value for UiComponent client wrapper.
 */
public class UiComponentKey implements IsSerializable {

    private Long id;

    public UiComponentKey() {
    }

    public UiComponentKey(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * A key of a component that was never saved has no id.
     */
    public boolean isValueAssigned() {
        return id != null;
    }

    @Override
    public int hashCode() {
        return (id != null) ? id.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UiComponentKey)) {
            return false;
        }
        UiComponentKey other = (UiComponentKey) obj;
        // Two unset keys are equal only if they are the same object.
        if (this.id != null) {
            return this.id.equals(other.id);
        }
        else if (other.id != null) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Id 42 gives "42", and parse reverses this; an unset key gives "".
        return (id != null) ? id.toString() : "";
    }

    /**
     * Parse and generate object based on key string.
     */
    public static UiComponentKey parse(String componentKey) {
        if (componentKey == null) {
            throw new RuntimeException("Cannot parse null string to UiComponentKey.");
        }
        String idValue = componentKey.trim();
        UiComponentKey result = new UiComponentKey();
        // A non-numeric id throws NumberFormatException.
        if (idValue.length() > 0) result.id = Long.parseLong(idValue);
        return result;
    }
}
