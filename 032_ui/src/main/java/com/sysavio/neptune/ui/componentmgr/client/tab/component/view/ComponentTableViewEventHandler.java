package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.event.shared.EventHandler;

/**
 * Interface for objects that can handle {@link ComponentTableViewEvent events}.
 */
public interface ComponentTableViewEventHandler extends EventHandler {
    /**
     * Called for events of type CREATE.
     */
    void onCreateButtonClick(ComponentTableViewEvent event);
    /**
     * Called for events of type DELETE.
     */
    void onDeleteButtonClick(ComponentTableViewEvent event);
}
