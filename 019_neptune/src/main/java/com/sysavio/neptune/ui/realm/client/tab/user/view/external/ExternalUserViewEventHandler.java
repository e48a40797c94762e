/*
 * Callbacks, one per event kind: a blank slot, the user table, or a single user form.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.google.gwt.event.shared.EventHandler;

public interface ExternalUserViewEventHandler extends EventHandler
{
  void onShowBlankWidget(ExternalUserViewEvent event);

  void onShowTable(ExternalUserViewEvent event);

  void onShowExternalUser(ExternalUserViewEvent event);
}
