/*
 * Remote service through which the UI can view, page through, delete and save components. Each
 * public operation first runs a permission check through the authorization manager, then delegates
 * to a component manager shared by all calls. Persistent Component objects are converted into
 * UiComponent values by createUiComponent, and back by createComponent when saving. Except for
 * listComponents, runtime failures are rethrown as NeptuneException carrying only the original
 * localized message. The status text shown to users is a localized message looked up from the
 * numeric status id.
 */
package com.sysavio.neptune.ui.componentmgr.server;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.distributed.serviceRegistry.jaxb.ComponentStatusType;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentList;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

public class ComponentUiServiceImpl implements ComponentUiService, NeptuneRemoteService
{
    
    /**
     * Resolved once per service instance from this lookup name, then reused by every request that
     * instance handles.
     */
    private final IComponentManager componentManager = (IComponentManager)InjectionUtil.injectInstance(
                "cms/ComponentManager/local", IComponentManager.class );

    public String getRelativePath()
    {
        return "service/componentManager/componentService";
    }

    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }

    @Transactional
    public UiComponent getComponent( Long componentKey ) throws NeptuneException
    {
        // The view permission is checked before any lookup reaches the manager.
        NeptuneAuthorizationManager.isAuthorized( "ComponentManagement_View" );
        try
        {
            Component bComp = componentManager.getComponent( componentKey );
            // A missing record is reported with the requested key in the message rather than
            // returned as null.
            if ( bComp == null )
                throw new NeptuneException( "Component key " + componentKey + " not found." );
            return createUiComponent( bComp );
        }
        catch ( RuntimeException e )
        {
            // Only the localized message is passed on; the original exception and its stack trace
            // are not attached.
            throw new NeptuneException( e.getLocalizedMessage() );
        }
    }

    @Transactional
    public UiComponent getComponent( String name ) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized( "ComponentManagement_View" );
        try
        {
            Component bComp = componentManager.getComponent( name );
            if ( bComp == null )
                throw new NeptuneException( "Component " + name + " not found." );
            return createUiComponent( bComp );
        }
        catch ( RuntimeException e )
        {
            throw new NeptuneException( e.getLocalizedMessage() );
        }
    }

    @Transactional
    public UiComponentList listComponents( int startIndex, int pageSize, String sortByProperty,
            boolean isAscending ) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized( "ComponentManagement_View" );
        List<UiComponent> results = new ArrayList<UiComponent>();
        // The boolean flag is turned into the sort order that SearchMetadata expects.
        SearchMetadata.SortOrder order = isAscending ? SearchMetadata.SortOrder.Ascending
                : SearchMetadata.SortOrder.Descending;
        // Paging and sort arguments are passed through unchanged, so their ranges and meaning are
        // whatever the manager's search applies.
        SearchMetadata criteria = new SearchMetadata( startIndex, pageSize, sortByProperty, order );
        SearchResult<Component> searchResults = componentManager.getComponents( criteria );
        for ( Component bComponent : searchResults.getRecords() )
            results.add( createUiComponent( bComponent ) );
        // The list pairs the converted records with the count reported by the search, which the
        // client receives alongside the records.
        UiComponentList returnList = new UiComponentList( results, searchResults.getCount() );
        return returnList;
    }

    @Transactional
    public void deleteComponents( List<UiComponentKey> componentKeys ) throws NeptuneException
    {
        // Deletion requires both the delete and view permissions to be named in the check.
        NeptuneAuthorizationManager.isAuthorized( "ComponentManagement_Delete", "ComponentManagement_View" );
        try
        {                    
            // Keys are deleted one at a time in list order; a runtime failure stops the loop at
            // that key, and later keys are not attempted.
            for ( UiComponentKey key : componentKeys )
                componentManager.deleteComponent( key.getId() );
        }
        catch ( RuntimeException e )
        {
            throw new NeptuneException( e.getLocalizedMessage() );
        }
    }

    @Transactional
    public UiComponent saveComponent( UiComponent componentToSave ) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized( "ComponentManagement_Modify", "ComponentManagement_Create" );
        try
        {
            Component bc = createComponent( componentToSave );
            // A null id marks a new component, so it is created; any existing id routes to update.
            if ( bc.getId() == null )
            	bc = componentManager.create( bc );
            else
                bc = componentManager.update( bc );
            return createUiComponent( bc );
        }
        catch ( ValidationException ve )
        {
            // The server-side validation failure is translated into the client-side exception
            // type, carrying both the raw and the localized validation messages.
            throw new com.sysavio.neptune.widgettoolkit.client.application.ValidationException( ve
                    .getValidationMessages(), ve.getLocalizedValidationMessages() );
        }
        catch ( Exception e )
        {
            // Any other exception, checked or not, is reduced to a NeptuneException with its
            // localized message.
            throw new NeptuneException( e.getLocalizedMessage() );
        }
    }

    // Maps a status id to the status at that ordinal; unknown or missing ids count as inactive.
    public String componentStatusTypeToString( Long status ) throws NeptuneException
    {
        if(status != null) {
            int index = status.intValue();
            ComponentStatusType[] allStatus = ComponentStatusType.values();
            // For example, a status of 2 with at least three enum constants returns the third
            // constant's value, while -1 or 7 with fewer constants falls through to INACTIVE.
            // intValue truncates a long id before this range check.
            if(index >= 0 && index < allStatus.length) {
              return allStatus[index].value();
            }
        }
        return ComponentStatusType.INACTIVE.value();
    }

    private UiComponent createUiComponent( Component component )
    {
        UiComponent returnVal = new UiComponent();
        returnVal.setId( component.getId() );
        returnVal.setName( component.getName() );
        returnVal.setBaseURL( component.getBaseURL() );
        returnVal.setStatusId( component.getStatusId() );
        returnVal.setLastSuccessfulSynchTimestamp( component.getLastSuccessfulSynchTimestamp() );
        try {
            String statusMessageKey = componentStatusTypeToString(component.getStatusId());
            // The thread's locale is used when present, and en_US otherwise.
            String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
            if(currentLocale == null) {
            	currentLocale = "en_US";
            }
            // The message key is the status value prefixed with "component.", and the bare status
            // value is passed as the second argument.
            returnVal.setStatus(ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("component." + statusMessageKey, statusMessageKey, currentLocale));
        } catch (Exception e) {
            // If the status lookup or translation fails, the numeric status id is shown as plain
            // text instead.
            returnVal.setStatus(component.getStatusId().toString());
        }
        return returnVal;
    }

    private Component createComponent( UiComponent uiComponent ) throws ValidationException
    {
        // Only the id, name, base URL and status id are copied across; the last successful synch
        // timestamp is not set on the returned Component.
        Component returnVal = new Component();
        returnVal.setId( uiComponent.getId() );
        returnVal.setName( uiComponent.getName() );
        returnVal.setBaseURL( uiComponent.getBaseURL() );
        returnVal.setStatusId( uiComponent.getStatusId() );
        return returnVal;
    }
}
