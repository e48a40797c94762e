package org.gwtportlets.portlet.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Fetches fresh data for a widget from the server: the widget's factory goes to the server and
 * comes back refreshed. The application installs one hook for all widgets with {@link App#set}.
 */
public interface WidgetRefreshHook {

    /**
     * Sends the factory of a widget to the server; the callback receives the refreshed factory.
     */
    void refresh(Widget w, WidgetFactory wf, AsyncCallback<WidgetFactory> cb);

    /**
     * Reports a failed refresh call of a widget.
     */
    void onRefreshCallFailure(Widget w, Throwable caught);

    /**
     * Holds the hook of the application.
     */
    class App {

        private static WidgetRefreshHook hook;

        private App() {
        }

        /**
         * Returns the installed hook, or null when none is installed.
         */
        public static WidgetRefreshHook get() {
            return hook;
        }

        /**
         * Installs the hook of the application, replacing any earlier one.
         */
        public static void set(WidgetRefreshHook refreshHook) {
            hook = refreshHook;
        }
    }
}
