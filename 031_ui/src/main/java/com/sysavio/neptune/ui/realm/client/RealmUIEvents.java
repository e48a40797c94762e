package com.sysavio.neptune.ui.realm.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;

/**
 * Holds the event bus shared by the realm UI.
 */
public class RealmUIEvents {

    
    /**
     * This field is static and not final, so reassigning it detaches every handler registered on
     * the old bus.
     */
    public static EventBus EVENT_BUS = GWT.create(SimpleEventBus.class);
    

}
