package org.gwtportlets.portlet.client.event;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * A widget that receives the events sent with {@link BroadcastManager#broadcast(Object)}.
 */
public interface BroadcastListener {

    /**
     * Receives a broadcast event.
     */
    void onBroadcast(Object event);
}
