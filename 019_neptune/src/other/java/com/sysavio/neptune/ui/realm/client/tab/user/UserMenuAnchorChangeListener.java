/*
 * Reacts to a change of menu anchor on the user tab by first initializing the user table
 * asynchronously and only then inspecting the anchor. An anchor that starts with "Edit?userName="
 * resets the table, fetches that user by name through the user RPC service and opens the table's
 * detail view for the result. Any other anchor, including null, is handed to the table's
 * setAnchor. Failures at either stage are shown in browser alert dialogs.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;

/**
 * Handle anchors
 */

class UserMenuAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {

    private final UserTableProvider tableProvider;
    private final UserUiServiceAsync userService = GWT.create(UserUiService.class);
    private RealmConstants constants = GWT.create(RealmConstants.class);

    private static final String USER_NAME_ANCHOR = "Edit?userName=";

    public UserMenuAnchorChangeListener(UserTableProvider tableProvider) {
        this.tableProvider = tableProvider;
    }

    @Override
    public void anchorChanged(final String anchor) {
        Table<UiUserKey, UserRecord> table = tableProvider.getTable();
        // Anchor handling waits for initialization to succeed, so the table is ready before reset,
        // detail view or setAnchor; if initialization fails the anchor is dropped.
        table.initialize(new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                handleAnchorChange(anchor);
            }
        });
    }

    private void handleAnchorChange(final String anchor) {
        // do some basic error checking.
        if (anchor != null && anchor.startsWith(USER_NAME_ANCHOR)) {
            tableProvider.getTable().reset();
            // Everything after the prefix is the user name, e.g. "Edit?userName=admin" gives
            // "admin"; an empty remainder is still sent to the service.
            final String userName = anchor.substring(USER_NAME_ANCHOR.length());
            userService.getUser(userName, new NeptuneAsyncCallback<UiUser>() {

                public void onNeptuneFailure(Throwable caught) {
                    // A missing user gets a localized message with the requested name appended.
                    if (caught instanceof UserNotFoundException) {
                        Window.alert(constants.userNotFoundForUserName() + userName);
                    }
                    else {
                        Window.alert(caught.getLocalizedMessage());
                    }
                }

                @Override
                public void onNeptuneSuccess(UiUser result) {
                    // show the detail view for the entity with the id passed in the
                    // query string
                    UserTableProvider provider = tableProvider;
                    Table<UiUserKey, UserRecord> table = provider.getTable();
                    table.showDetailView(new UserRecord(result));
                }
            });
        }
        else {
            // make sure the old table is shown
            tableProvider.getTable().setAnchor(anchor);
        }
    }
}
