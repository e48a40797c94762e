package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An event that indicates when a user has performed some action on the
 * component table view.
 */
class ComponentTableViewEvent extends GwtEvent<ComponentTableViewEventHandler> {

    enum EventType {
        CREATE,
        DELETE
    }

    private final EventType eventType;

    /**
     * Created lazily by getType, and shared by every instance so that handlers and events use the
     * same key.
     */
    private static Type<ComponentTableViewEventHandler> TYPE;

    public ComponentTableViewEvent(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns the static type for this event.
     *
     * @return the static handler type
     */
    public static Type<ComponentTableViewEventHandler> getType() {

        if (TYPE == null) {
            TYPE = new Type<ComponentTableViewEventHandler>();
        }

        return TYPE;
    }

    /**
     * Returns the type for this event.
     *
     * @return this event's type
     */
    @Override
    public Type<ComponentTableViewEventHandler> getAssociatedType() {
        return getType();
    }

    /**
     * Dispatches this event to the appropriate handler method.
     *
     * @param handler the handler to dispatch to
     */
    @Override
    protected void dispatch(ComponentTableViewEventHandler handler) {

        // A null event type dispatches to no handler.
        if (eventType == null) {
            return;
        }

        // CREATE and DELETE each map to exactly one handler method.
        switch (eventType) {
            case CREATE:
                handler.onCreateButtonClick(this);
                break;

            case DELETE:
                handler.onDeleteButtonClick(this);
                break;
        }
    }
}
