package com.sysavio.neptune.ui.componentmgr.client.tab.component.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentList;

import java.util.List;

/**
 * This interface represents the Client-Side proxy of the component service.
 */
public interface ComponentUiServiceAsync {
    /**
     * Returns a list of components.
     * @param page the starting page to retrieve.
     * @param pageSize the number of components to return per page.
     * @param filter - term to filter list of components with.
     * @param unpaged - not used
     */
    void listComponents(final int page, final int pageSize, final String filter, final boolean unpaged, AsyncCallback<UiComponentList> async);

    /**
     * Retrieves the component with the given id.
     * @param uiComponentId unique id to look up in the database.
     */
    void getComponent(final Long uiComponentId, AsyncCallback<UiComponent> async);

    /**
     * Retrieves the component with the specified name.
     * @param name name to look up in the database.
     */
    void getComponent(final String name, AsyncCallback<UiComponent> async);

    /**
     * Deletes the components with the specified keys.
     * Implementers throw a neptune exception if the component definition does not exist.
     */
    void deleteComponents(List<UiComponentKey> components, AsyncCallback<Void> async);
    
    /**
     * Attempts to save the component with as per the specified component data.  If none currently exists
     * matching their uniquely identifying data, a new one will be created and returned.
     */
    void saveComponent(final UiComponent componentToSave, AsyncCallback<UiComponent> async);
    
    /**
     * Converts the code for the component type into its string code.
     * @param componentTypeCode the numeric code for the component type.
     */
    void componentStatusTypeToString(final Long componentTypeCode, AsyncCallback<String> async);
}
