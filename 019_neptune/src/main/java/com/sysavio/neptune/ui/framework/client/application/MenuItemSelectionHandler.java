/*
 * Callback contract for MenuItemSelectionEvent; an implementation may cancel the event it
 * receives.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.event.shared.EventHandler;

public interface MenuItemSelectionHandler extends EventHandler  {

    public void onMenuItemSelected(MenuItemSelectionEvent event);
}
