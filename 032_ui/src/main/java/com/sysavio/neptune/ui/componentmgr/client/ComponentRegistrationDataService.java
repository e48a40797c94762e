/*
 * Declares the synchronous GWT RPC contract for component registrations. It covers upserting one
 * registration by name, deleting several by id, and fetching the tab menu items and portlet
 * configurations. Client code calls it through the matching Async interface, and every method may
 * fail with NeptuneException.
 */
package com.sysavio.neptune.ui.componentmgr.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;

import java.util.List;

/**
 * GWT resolves this path against the module base URL to find the servlet that implements the
 * service.
 */
@RemoteServiceRelativePath("service/componentRegistrationDataService")
public interface ComponentRegistrationDataService extends RemoteService
{
    /**
     * Updates or inserts a new componentRegistration definition.
     * @throws NeptuneException 
     */
    Boolean updateComponentRegistration(final String componentRegistrationName) throws NeptuneException;

    /**
     * Deletes the component definitions with the specified ids.
     * @throws NeptuneException 
     */
    void deleteComponentRegistration(final List<String> asList)  throws NeptuneException;

    List<MenuItemBase> getComponentsTabMenu() throws NeptuneException;

    List<PortletConfig> getComponentsPortlets() throws NeptuneException;

}
