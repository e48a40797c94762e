/*
 * Client-side asynchronous twin of ComponentRegistrationDataService. Each method mirrors a
 * synchronous one, returns void, has no throws clause, and delivers its result or failure to a
 * trailing AsyncCallback. Delete completes through a Void callback.
 */
package com.sysavio.neptune.ui.componentmgr.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;

import java.util.List;

public interface ComponentRegistrationDataServiceAsync
{
    /**
     * Updates or inserts a new componentRegistration definition.
     */
    void updateComponentRegistration(final String componentRegistrationName, final AsyncCallback<Boolean> async);

    /**
     * Deletes the component definitions with the specified ids.
     */
    void deleteComponentRegistration(final List<String> asList, AsyncCallback<Void> async);

    void getComponentsTabMenu(AsyncCallback<List<MenuItemBase>> async);

    void getComponentsPortlets(AsyncCallback<List<PortletConfig>> async);

}
