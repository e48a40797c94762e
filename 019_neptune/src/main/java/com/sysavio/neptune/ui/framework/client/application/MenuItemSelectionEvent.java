/*
 * Event fired before a menu item's action runs so handlers can veto it: the shared, lazily created
 * type routes it to MenuItemSelectionHandler.onMenuItemSelected, and the canceled flag is read
 * back after dispatch.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.event.shared.GwtEvent;

public class MenuItemSelectionEvent extends GwtEvent<MenuItemSelectionHandler> {

    private static Type<MenuItemSelectionHandler> TYPE;
    private boolean canceled = false;

    public static Type<MenuItemSelectionHandler> getType() {
        if (TYPE == null) {
            TYPE = new Type<MenuItemSelectionHandler>();
        }
        return TYPE;
    }

    @Override
    public Type<MenuItemSelectionHandler> getAssociatedType() {
        return getType();
    }

    @Override
    protected void dispatch(MenuItemSelectionHandler handler) {
        handler.onMenuItemSelected(this);
    }

    /**
     * Once set, the flag stays true, and the firing code skips the action.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
