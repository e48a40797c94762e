package com.sysavio.neptune.ui.componentmgr.client.tab.component.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentList;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Service that allows one to view the list of UI components that have ever registered themselves with the server. 
 */
@RemoteServiceRelativePath("service/componentManager/componentService")
public interface ComponentUiService extends RemoteService {
    /**
     * Returns a list of components.
     * @param page the starting page to retrieve.
     * @param pageSize the number of components to return per page.
     * @param filter - term to filter list of components with.
     * @param unpaged - not used
     * @return a list of components.
     * @throws NeptuneException if an unexpected error occurs.
     */
    UiComponentList listComponents(final int page, final int pageSize, final String filter, final boolean unpaged)
            throws NeptuneException;

    /**
     * Retrieves the component with the given id.
     * @param uiComponentId unique id to look up in the database.
     * @return the component or null if such a component could not be found.
     * @throws NeptuneException if an unexpected error occurs.
     */
    UiComponent getComponent(final Long uiComponentId) throws NeptuneException;

    /**
     * Retrieves the component with the specified name.
     * @param componentName name to look up in the database.
     * @return the component or null if such a component could not be found.
     * @throws NeptuneException if an unexpected error occurs.
     */
    UiComponent getComponent(final String componentName) throws NeptuneException;

    /**
     * Deletes the components with the specified keys.
     * Implementers throw a neptune exception if any of the components don't exist.
     * @throws NeptuneException 
     */
    void deleteComponents(List<UiComponentKey> asList) throws NeptuneException;
    
    /**
     * Attempts to save the component with as per the specified component data.  If none currently exists
     * matching their uniquely identifying data, a new one will be created and returned.
     * @return the saved component.
     * @throws NeptuneException 
     */
    UiComponent saveComponent(final UiComponent componentToSave) throws NeptuneException;
    
    /**
     * Converts the code for the component type into its string code.
     * @param componentTypeCode the numeric code for the component type.
     * @return the String representation.
     * @throws NeptuneException 
     */
    String componentStatusTypeToString(final Long componentTypeCode) throws NeptuneException;
}
