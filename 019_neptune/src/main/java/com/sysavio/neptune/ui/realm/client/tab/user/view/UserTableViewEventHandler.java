/*
 * Receives user-table button clicks; UserTableViewEvent.dispatch calls at most one of these
 * methods per event, chosen by the event's kind.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.event.shared.EventHandler;

public interface UserTableViewEventHandler extends EventHandler {

    void onCreateExternalButtonClick(UserTableViewEvent event);

    void onCreateButtonClick(UserTableViewEvent event);

    void onDeleteButtonClick(UserTableViewEvent event);

}
