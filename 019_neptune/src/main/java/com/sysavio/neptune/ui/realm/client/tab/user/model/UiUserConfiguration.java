package com.sysavio.neptune.ui.realm.client.tab.user.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Model for user configuration data needed to properly render view
 *
 */
public class UiUserConfiguration implements IsSerializable {

    /**
     * Exactly one of the is*Mode checks is true at any time, because mode is private and only the
     * three no-argument setters below change it. A new instance starts in internal mode.
     */
    private static final String INTERNAL_MODE = "Internal";
    private static final String HYBRID_MODE = "Hybrid";
    private static final String EXTERNAL_MODE = "External";

    // string rep of user mode
    private String mode = INTERNAL_MODE;

    // is the user name column sortable?
    private boolean userNameSortable = false;

    // is the first name column sortable?
    private boolean firstNameSortable = false;

    // is the last name column sortable?
    private boolean lastNameSortable = false;

    // in external mode, is the user allowed to create a local user?
    private boolean createInternalUserAllowed = false;

    public boolean isInternalMode() {
        return INTERNAL_MODE.equals(mode);
    }

    /**
     * These setters take no argument, so mode can never hold a string other than the three
     * constants above.
     */
    public void setInternalMode() {
        this.mode = INTERNAL_MODE;
    }

    public boolean isHybridMode() {
        return HYBRID_MODE.equals(mode);
    }

    public void setHybridMode() {
        this.mode = HYBRID_MODE;
    }

    public boolean isExternalMode() {
        return EXTERNAL_MODE.equals(mode);
    }

    public void setExternalMode() {
        this.mode = EXTERNAL_MODE;
    }

    public boolean isUserNameSortable() {
        return userNameSortable;
    }

    public void setUserNameSortable(boolean userNameSortable) {
        this.userNameSortable = userNameSortable;
    }

    public boolean isFirstNameSortable() {
        return firstNameSortable;
    }

    public void setFirstNameSortable(boolean firstNameSortable) {
        this.firstNameSortable = firstNameSortable;
    }

    public boolean isLastNameSortable() {
        return lastNameSortable;
    }

    public void setLastNameSortable(boolean lastNameSortable) {
        this.lastNameSortable = lastNameSortable;
    }

    public boolean isCreateInternalUserAllowed() {
        return createInternalUserAllowed;
    }

    public void setCreateInternalUserAllowed(boolean createInternalUserAllowed) {
        this.createInternalUserAllowed = createInternalUserAllowed;
    }

}
