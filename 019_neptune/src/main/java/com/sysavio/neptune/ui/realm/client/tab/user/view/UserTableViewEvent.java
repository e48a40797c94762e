/*
 * Carries which of three user-table buttons was clicked as a GWT event; dispatch calls the handler
 * method matching that button, and every instance shares one lazily built Type key.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.event.shared.GwtEvent;

class UserTableViewEvent extends GwtEvent<UserTableViewEventHandler>{

    private static Type<UserTableViewEventHandler> TYPE;

    private final EventType eventType;

    public UserTableViewEvent(EventType eventType) {

        this.eventType = eventType;
    }

    /**
     * Built on the first call and reused afterwards, so handlers registered under this key receive
     * every instance of the event.
     */
    public static Type<UserTableViewEventHandler> getType() {
        if (TYPE == null) {
            TYPE = new Type<>();
        }

        return TYPE;
    }

    @Override
    public Type<UserTableViewEventHandler> getAssociatedType() {

        return getType();
    }

    @Override
    protected void dispatch(UserTableViewEventHandler handler) {
        // An event made with a null kind reaches no handler method.
        if (eventType == null) {
            return;
        }

        switch (eventType) {
            case CREATE_EXTERNAL:
                handler.onCreateExternalButtonClick(this);
                break;
            case CREATE:
                handler.onCreateButtonClick(this);
                break;
            case DELETE:
                handler.onDeleteButtonClick(this);
                break;
        }

    }

    static enum EventType {
        CREATE_EXTERNAL,
        CREATE,
        DELETE;
    }
}
