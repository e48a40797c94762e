package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataService;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataServiceAsync;
import com.sysavio.neptune.ui.componentmgr.client.i18n.ComponentManagerConstants;
import com.sysavio.neptune.ui.componentmgr.client.i18n.ComponentManagerMessages;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiService;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The component view responsible for creating a header view and table or form according to
 * current user event.
 */
public class ComponentView extends LazyView
{
    
    /** The root panel for the view. */
    private VerticalPanel mainPanel;

    /** The header panel above the view's widget. */
    private HeaderPanel headerPanel;

    /** The panel in which the view's widget is displayed. */
    private SimplePanel widgetPanel;
    
    /** The paged table wrapper used to display the list of components. */
    private ComponentTableView tableView;
    
    /** busy indicator */
    private BusyIndicator busyIndicator = new BusyIndicator( this );

    /** Pretty Client messages */
    private ComponentManagerMessages messages;
    
    /** Constant client messages */
    private ComponentManagerConstants constants;

    /** The service used to retrieve the information for display and update. */
    private ComponentUiServiceAsync service = null;
    
    /** The service used to delete the component registration data. */
    private ComponentRegistrationDataServiceAsync registrationService = null;

    /** resizable container for the widget */
    private ResizableContainer container;
    
    /**
     * Holds the most recently shown create or edit form.
     */
    private ComponentForm form;
    
    /** DOM style name for the component view panel. */
    private static final String STYLE_NAME = "component-manager-ComponentView";

    /** name of the style class for the list view */
    private static final String STYLE_LIST_VIEW = "listView";

    /** name of the style class for the detail view */
    private static final String STYLE_DETAIL_VIEW = "detailView";

    /** DOM style name for the header panel. */
    private static final String STYLE_HEADER_PANEL = "component-manager-ComponentView-headerPanel";

    /** DOM style name for the panel in which the widget is displayed. */
    private static final String STYLE_WIDGET_PANEL = "component-manager-ComponentView-widgetPanel";

    /** The token used to create a component. */
    private static final String CREATE_VIEW_TOKEN = "Create";

    /** The token used to edit a component. */
    private static final String EDIT_VIEW_TOKEN = "Edit";

    /**
     * Separates a view token from its key=value parameters, as in "Edit?id=5".
     */
    private static final String VIEW_TOKEN_SEPARATOR = "?";
    
    /** the view token associated with a record id */
    private static final String RECORD_KEY_TOKEN = "id";

    /**
     * An alternative edit parameter that selects a component by name instead of by key.
     */
    private static final String COMPONENT_NAME_TOKEN = "componentName";
    
    /** DOM style name for the header image. */
    private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";

    /** Image for the user heading. */
    private static final String USER_IMAGE_URL = "neptune_framework/images/ico_admin.png";


    /**
     * Instantiate the component view
     */
    public ComponentView()
    {
        this.addStyleName( STYLE_NAME );
    }

    /**
     * Clear the displayed widget and reset the table view and container.
     */
    public void reset()
    {
        // Nothing to clear before the lazy widget exists, and container is only assigned in
        // createWidget.
        if ( this.getWidget() == null )
        {
            return;
        }
        // After this the panel is empty, which isShowingTable still reports as true.
        this.setWidgetInPanel( null );
        if ( tableView != null )
        {
            tableView.reset();
        }
        container.reset();
        container.updateSize();
    }

    /**
     * Display the table view and refresh it.
     * 
     * @param showFirstPage whether the refreshed table should show its first page
     */
    public void showTable( boolean showFirstPage )
    {
        // ensureWidget must come first because the header panel, container and table view are only
        // created in createWidget.
        this.ensureWidget();
        this.hideErrorMessage();
        this.hideHeaderPanel();
        this.showTableView();
        tableView.refresh( showFirstPage );
    }

    /**
     * Check if table view is displayed, return true.
     * @return True if table view is being displayed - otherwise false
     */
    public boolean isShowingTable()
    {
        Widget widget = this.getWidgetInPanel();
        // An empty panel counts as showing the table, so this returns false only for a form.
        if ((widget != null) && (widget != tableView))
        {
            return false;
        }
        return true;
    }

    protected Widget createWidget()
    {
        // create the root panel
        this.mainPanel = new VerticalPanel();
        mainPanel.setStyleName( STYLE_LIST_VIEW );

        // create and add header panel
        this.headerPanel = new HeaderPanel( "" );
        // The header stays hidden until a view sets its heading through showHeaderPanel.
        this.headerPanel.setVisible( false );
        this.mainPanel.add( this.headerPanel );

        // create and add panel in which the main widget will be placed
        this.widgetPanel = new SimpleContainer();
        this.widgetPanel.addStyleName( STYLE_WIDGET_PANEL );
        this.mainPanel.add( this.widgetPanel );

        // Create a resizable container to hold the widget panel
        container = new ResizableContainer( this.widgetPanel, null, null );
        mainPanel.add( container );

        // The container's height is offset by the header panel's height.
        container.addHeightOffsettingWidget( headerPanel );

        // This must follow container creation, because the table view is constructed with the
        // container.
        this.initTableView();

        return mainPanel;
    }

    /**
     * Initialize the table view.
     */
    private void initTableView()
    {
        tableView = new ComponentTableView( busyIndicator, container );
        TableEventHandler eventHandler = new TableEventHandler();
        tableView.addRecordClickHandler( eventHandler );
        tableView.addComponentTableViewEventHandler( eventHandler );
        tableView.addViewAnchorChangeHandler( eventHandler );
        // The table is the first widget shown after creation.
        this.setWidgetInPanel( tableView );
    }
    
    /**
     * Show busy indicator.
     */
    private void showBusyIndicator()
    {
        busyIndicator.center();
    }

    /**
     * Hide busy indicator.
     */
    private void hideBusyIndicator()
    {
        busyIndicator.hide();
    }
    
    /**
     * Display error message
     * 
     * @param errorMessage
     */
    private void showErrorMessage( String errorMessage )
    {
        if ( errorMessage == null )
        {
            // A null message is shown as empty text.
            errorMessage = "";
        }
        container.setErrorMessage( errorMessage );
    }
    
    /**
     * Hide the error message label
     */
    private void hideErrorMessage()
    {
        container.reset();
    }

    /**
     * Show the header panel and assign new calculated heading text.
     * @param headingText
     * @param styleName 
     */
    private void showHeaderPanel( String headingText, String styleName )
    {
        this.headerPanel.setLabel(headingText);
        Image headerImage = new Image(USER_IMAGE_URL);
        headerImage.setStyleName(STYLE_HEADER_IMAGE);
        this.headerPanel.setImage(headerImage);
        this.headerPanel.setVisible(true);
        mainPanel.setStyleName( styleName );
    }
    
    /**
     * Hide the header panel
     */
    private void hideHeaderPanel()
    {
        this.headerPanel.setLabel( "" );
        this.headerPanel.setVisible( false );
        mainPanel.setStyleName( STYLE_LIST_VIEW );
    }
    
    /**
     * Return the constants
     * @return Constants
     */
    private ComponentManagerConstants getConstants()
    {
        if ( constants == null )
        {
            // Created at most once per view and reused after that.
            constants = GWT.create( ComponentManagerConstants.class );
        }
        return constants;
    }
    
    /**
     * return the messages
     * 
     * @return Messages
     */
    private ComponentManagerMessages getMessages()
    {
        if ( messages == null )
        {
            // Created at most once per view and reused after that.
            messages = GWT.create( ComponentManagerMessages.class );
        }
        return messages;
    }
    
    /**
     * Return the service for Ui component
     * 
     * @return ComponentUiServiceAsync singleton
     */
    private ComponentUiServiceAsync getService()
    {
        if ( service == null )
        {
            // Created at most once per view and reused after that.
            service = GWT.create( ComponentUiService.class );
        }
        return service;
    }

	/**
	 * Return the service for Ui component registration data
	 * 
	 * @return ComponentRegistrationDataServiceAsync
	 */
	private ComponentRegistrationDataServiceAsync getRegistrationService() 
	{
		if ( registrationService == null )
        {
        	// Created at most once per view and reused after that.
        	registrationService = GWT.create(ComponentRegistrationDataService.class);
        }
        return registrationService;
	}
	 
	/**
	 * Build the anchor for the widget currently displayed.
	 */
	public String getAnchor()
	{
		String anchor = null;
        Widget widget = getWidgetInPanel();

        // tableView is null until createWidget has run, and getWidgetInPanel returns null then, so
        // neither branch matches before creation.
        if ((tableView != null) && (widget == tableView))
        {
            anchor = tableView.getAnchor();
        }
        else if (widget instanceof ComponentForm)
        {
            ComponentForm form = (ComponentForm)widget;
            UiComponentKey recordKey = form.getComponent().getKey();
            if (recordKey.isValueAssigned())
            {
                Map<String, String> tokens = new HashMap<String, String>();
                tokens.put( RECORD_KEY_TOKEN, recordKey.toString() );
                
                AnchorTokenizer anchorTokenizer = new AnchorTokenizer();
                // The edit anchor carries the key under the id token, so setWidgetAnchor can parse
                // it back and reopen the same component.
                anchor = EDIT_VIEW_TOKEN + VIEW_TOKEN_SEPARATOR + anchorTokenizer.buildAnchor( tokens );
            }
            else
            {
                anchor = CREATE_VIEW_TOKEN;
            }
        }
        else
        {
            // An empty panel, or any other widget, produces an empty anchor.
            anchor = "";
        }
        return anchor;
	}

    protected void setWidgetAnchor( String anchor )
    {
        // The current widget is cleared before the anchor is dispatched, so a failed authorization
        // or parse leaves no stale form on screen.
        this.reset();

        if (isAnchorForView( CREATE_VIEW_TOKEN, anchor))
        {
            this.showWidgetForCreateAnchor( anchor );
        }
        else if (isAnchorForView( EDIT_VIEW_TOKEN, anchor))
        {
            this.showWidgetForEditAnchor( anchor );
        }
        else
        {
            // make sure the table view is being displayed
            this.showTableView();
            // Any anchor that is not for Create or Edit is handed to the table unchanged,
            // including an empty or null one.
            tableView.setAnchor( anchor );
        }
    }

    /**
     * Check if it is anchor for view.  
     * @param viewToken
     * @param anchor
     * @return
     */
    private boolean isAnchorForView( String viewToken, String anchor )
    {
        // An anchor belongs to a view only if it equals the view token exactly or continues with
        // the separator right after it. "Edit" and "Edit?id=5" match the edit view, but "Editor"
        // does not, and a null anchor matches nothing.
        if ((anchor != null) &&
            (anchor.equals( viewToken ) || anchor.startsWith( viewToken + VIEW_TOKEN_SEPARATOR )))
        {
            return true;
        }
        return false;
    }

    /**
     * Show the create view for the anchor.
     * @param anchor
     */
    private void showWidgetForCreateAnchor( String anchor )
    {
        // Both role names are passed to the authorization check, and a failure shows the
        // unauthorized error instead of the form.
        if (!verifyAuthorization(
            "ComponentManagement_View",
            "ComponentManagement_Create" ))
        {
            return;
        }

        // display the create view         
        this.showComponentFormForCreate();
    }


    /**
     * Show the Edit view for the anchor
     * @param anchor
     */
    private void showWidgetForEditAnchor( String anchor )
    {
        if (!verifyAuthorization(
            "ComponentManagement_View" ))
        {
            return;
        }

        // pull out any tokens specific to the anchor
        anchor = getAnchorForView( EDIT_VIEW_TOKEN, anchor );

        // parse the anchor string into key=value pairs
        AnchorTokenizer anchorTokenizer = new AnchorTokenizer();
        Map<String, String> tokens = anchorTokenizer.parseAnchor( anchor );
        
        // The id token wins when both id and componentName are present, and the name is only used
        // when no id is given.
        if (tokens.containsKey( RECORD_KEY_TOKEN ))
        {
            // Only synchronous errors are caught here, such as a key that UiComponentKey.parse
            // rejects. Service failures arrive later in the callback and are reported there.
            try
            {
                String recKeyStr = tokens.get( RECORD_KEY_TOKEN );
                UiComponentKey recordKey = UiComponentKey.parse( recKeyStr );
                this.showComponentByKey( recordKey );
            }
            catch (RuntimeException e)
            {
               
                this.showErrorMessage( getConstants()
                                          .viewComponentInvalidAnchorError() );
            }
        }
        else if (tokens.containsKey( COMPONENT_NAME_TOKEN ))
        {
            String name = tokens.get( COMPONENT_NAME_TOKEN );
            this.showComponentByName( name );
        }
        else
        {
            
            // This is reached for a bare "Edit" anchor or one with neither token, and no service
            // call is made.
            this.showErrorMessage( getConstants()
                                      .viewComponentInvalidAnchorError() );
        }

    }


    /**
     * Show component by key
     * @param key
     */
    private void showComponentByKey( final UiComponentKey key )
    {
        // call the service to retrieve the specified component
        this.showBusyIndicator();
        this.getService().getComponent( key.getId(), new NeptuneAsyncCallback<UiComponent>()
        {

            public void onNeptuneFailure( Throwable caught )
            {
                ComponentView.this.hideBusyIndicator();
                // A key without an id is reported with an empty id in the message.
                String id = (key.getId() != null) ? key.getId().toString() : "";
                // format the failure message and display an appropriate error message
                String errorMessage = caught.getLocalizedMessage();
                ComponentView.this.showErrorMessage( ComponentView.this.getMessages()
                                                         .getComponentFailure( id, errorMessage ));
            }

            @Override
            public void onNeptuneSuccess( UiComponent result )
            {
                ComponentView.this.hideBusyIndicator();
                // display the edit view for the component
                showComponentFormForEdit( result );
            }
        } );
    }
    
    /**
     * Show component by name
     * @param componentName
     */
    private void showComponentByName( final String componentName )
    {
        // call the service to retrieve the specified component
        this.showBusyIndicator();
        this.getService().getComponent( componentName,
            new NeptuneAsyncCallback<UiComponent>()
            {

                public void onNeptuneFailure( Throwable caught )
                {
                    ComponentView.this.hideBusyIndicator();

                    // format the failure message and display it
                    String errorMessage = caught.getLocalizedMessage();
                    // The name from the anchor is joined with the server's localized message.
                    ComponentView.this.showErrorMessage( "No component with name " + componentName +
                            " found.  " + errorMessage );
                }

                @Override
                public void onNeptuneSuccess( UiComponent result )
                {
                    ComponentView.this.hideBusyIndicator();
                    // display the edit view for the component
                    ComponentView.this.showComponentFormForEdit( result );
                }
            } );
    }

    /**
     * Verify that the user is property role to access Ui Component management
     * @param roles
     * @return authorized
     */
    private boolean verifyAuthorization( String... roles )
    {
        if (!ClientAuthorizationManager.isAuthorized( roles ))
        {
            this.showErrorMessage( getConstants().unauthorizedAccessError() );
            return false;
        }
        return true;
    }
    
    /**
     * Get anchor for the view.
     * @param viewToken
     * @param anchor
     * @return
     */
    private String getAnchorForView( String viewToken, String anchor )
    {
        // The caller must already have checked the anchor with isAnchorForView, since the token
        // length is cut off without checking. For example, "Edit?id=5" becomes "id=5", and a bare
        // "Edit" becomes an empty string.
        anchor = anchor.substring( viewToken.length() );
        if (anchor.startsWith( VIEW_TOKEN_SEPARATOR ))
        {
            anchor = anchor.substring( VIEW_TOKEN_SEPARATOR.length() );
        }
        return anchor;
    }


    /**
     * Call the standard event firing method with the current anchor string.
     */
    private void fireViewAnchorChange()
    {
        this.fireViewAnchorChangeEvent( this.getAnchor() );
    }
    
    /**
     * Get the main widget contained in this view's panel.
     * 
     * @return The <code>Widget</code> contained in the panel
     */
    private Widget getWidgetInPanel()
    {
        // This is null before createWidget has run.
        if (this.widgetPanel == null)
        {
            return null;
        }
        return this.widgetPanel.getWidget();
    }

    /**
     * Put a widget in the view's panel.
     * 
     * @param widget
     *            The <code>Widget</code> to be displayed in the panel
     */
    private void setWidgetInPanel( Widget widget )
    {
        // The panel is cleared before the new widget is set, and a null widget leaves it empty.
        this.widgetPanel.clear();
        this.widgetPanel.setWidget( widget );
    }

    /**
     * Return to the Table View.
     * @param showFirstPage
     */
    private void returnToTableView( boolean showFirstPage )
    {
        // Order matters here. The table must be back in the panel before fireViewAnchorChange, or
        // the anchor would still describe the closed form.
        hideErrorMessage();
        showTableView();
        tableView.refresh( showFirstPage );
        fireViewAnchorChange();
    }

    /**
     * Show the table view.
     */
    private void showTableView()
    {
        this.setWidgetInPanel( tableView );
        this.showHeaderPanel( getConstants().componentListViewHeading(), STYLE_LIST_VIEW );
    }


    /**
     * Show the component view in create mode.
     */
    private ComponentForm showComponentFormForCreate()
    {
        UiComponent componentToCreate = new UiComponent();
        // false means the create form is always editable. The form field is replaced each time a
        // form is shown.
        form = new ComponentForm( componentToCreate, false, container );
        FormEventHandler eventHandler = new FormEventHandler();
        form.addViewCancelHandler( eventHandler );
        form.addViewCommitHandler( eventHandler );
        this.setWidgetInPanel( form );
        this.showHeaderPanel( getConstants().componentCreateHeading(), STYLE_DETAIL_VIEW );
        return form;
    }
    
    /**
     * Show the component view in edit mode.
     * @param component -The component to be displayed in the edit view.
     */
    private ComponentForm showComponentFormForEdit( UiComponent component )
    {
        boolean readOnly = isReadOnly( component );
        form = new ComponentForm( component, readOnly, container );
        FormEventHandler eventHandler = new FormEventHandler();
        form.addViewCancelHandler( eventHandler );
        form.addViewCommitHandler( eventHandler );
        this.setWidgetInPanel( form );
        // The edit heading includes the component's name, unlike the fixed create heading.
        this.showHeaderPanel( getMessages().componentEditHeading(component.getName()), STYLE_DETAIL_VIEW );
        return form;
    }

    /**
     * Check if the authorization is read only or not.
     * @param component
     * @return boolean 
     */
    private boolean isReadOnly( UiComponent component )
    {
        // The form becomes read-only whenever isAuthorized rejects the View and Modify role names
        // passed together.
        boolean readOnly = false;
        if (!ClientAuthorizationManager.isAuthorized(
            new String[]{
                "ComponentManagement_View",
                "ComponentManagement_Modify"
            } ))
        {
            readOnly = true;
        }
        return readOnly;
    }
        
    /**
     * Handles table events: implements RecordClickHandler using ComponentRecord,
     * ComponentTableViewEventHandler and ViewAnchorChangeHandler.
     */
    private final class TableEventHandler implements RecordClickHandler<ComponentRecord>,
            ComponentTableViewEventHandler, ViewAnchorChangeHandler
    {

        public void onRecordClick( RecordClickEvent<ComponentRecord> event )
        {
            // clear the error message
            hideErrorMessage();
            // Unlike verifyAuthorization, a missing role here just ignores the click and shows no
            // message.
            if (!ClientAuthorizationManager.isAuthorized(
                    new String[]{ "ComponentManagement_View" }))
            {
                return;
            }

            final ComponentRecord record = (ComponentRecord)event.getRecord();
            
            // call the service to retrieve the component being displayed.  This is
            // done just in case other changes have been made to the component by
            // another client.
            showBusyIndicator();
            getService().getComponent( record.getKey().getId(),
                new NeptuneAsyncCallback<UiComponent>()
                {
                    public void onNeptuneFailure( Throwable caught )
                    {
                        ComponentView.this.hideBusyIndicator();
                        UiComponentKey key = record.getKey();
                        String id = (key.getId() != null) ? key.getId().toString() : "";
                        // format the failure message and display in browser alert dialog box
                        String errorMessage = caught.getLocalizedMessage();

                        // The table is still displayed, so the failure goes to a browser alert
                        // instead of replacing the view.
                        Window.alert(getMessages().getComponentFailure( id, errorMessage ));
                    }

                    @Override
                    public void onNeptuneSuccess( UiComponent result )
                    {
                        // hide busy indicator
                        ComponentView.this.hideBusyIndicator();

                        // display the edit view for the component
                        showComponentFormForEdit( result );

                        // The event is fired only after the form is in the panel, so getAnchor
                        // builds the edit anchor instead of the table's.
                        fireViewAnchorChange();
                    }
                } );
        }

        @Override
        public void onCreateButtonClick( ComponentTableViewEvent event )
        {
            // clear the error message
            hideErrorMessage();

            // display the create view
            showComponentFormForCreate();

            // As with record clicks, the form must be placed first so getAnchor reads it rather
            // than the table.
            fireViewAnchorChange();
        }


        @Override
        public void onDeleteButtonClick( ComponentTableViewEvent event )
        {
            // verify authorization
            if (!verifyAuthorization(
                    "ComponentManagement_Delete" ))
            {
                return;
            }
            // clear the error message
            hideErrorMessage();

            // get the list of component record selected
            List<ComponentRecord> records = tableView.getSelectedRecords();
            // With no rows selected the user is alerted and no service call is made.
            if (records.size() == 0)
            {
                Window.alert(getConstants().noComponentCheckBoxSelected());
                return;
            }

            // Declining the confirmation leaves everything unchanged.
            if (!Window.confirm(getConstants().componentDeleteConfirmation()))
            {
                return;
            }

            List<UiComponentKey> componentKeys = new ArrayList<UiComponentKey>();
            // This is final so the success callback can use it. Names and keys are collected in
            // the same order as the selected records.
            final List<String> componentNames = new ArrayList<String>();
            for (ComponentRecord componentRecord : records)
            {
                componentKeys.add( componentRecord.getKey() );
                componentNames.add( componentRecord.getComponent().getName() );
            }

            showBusyIndicator();
            getService()
                .deleteComponents( componentKeys, new NeptuneAsyncCallback<Void>()
                {
                    public void onNeptuneFailure( Throwable caught )
                    {
                        hideBusyIndicator();
                        Window.alert(getMessages().deleteComponentsFailure( caught.getLocalizedMessage()));
                        // even if the component failed to be deleted on server side, still refresh table view for the latest updates
                        tableView.refresh( false );
                    }

                    @Override
                    public void onNeptuneSuccess( Void result )
                    {
                        // Registration data is removed by name, and only after the server has
                        // deleted the components. The call is not awaited before the busy
                        // indicator is hidden.
                        deleteRegistrationData( componentNames );
                        hideBusyIndicator();
                        // Passing false refreshes without forcing a jump to the first page.
                        tableView.refresh( false );
                    }
                } );
        }


        public void onAnchorChange( ViewAnchorChangeEvent event )
        {
            // clear the error message
            hideErrorMessage();

            // Table-driven anchor changes are forwarded only while the table is displayed, so they
            // cannot overwrite a form's anchor.
            if (getWidgetInPanel() == tableView)
            {
                fireViewAnchorChange();
            }
        }

        /**
         * Call component registration data service to delete the registration data.
         * @param names
         */
        private void deleteRegistrationData( List<String> names )
        {
            getRegistrationService().deleteComponentRegistration( names,  new AsyncCallback<Void>()
            {

                // When this fails, handleUiComponentChange is not called.
                @Override
                public void onFailure( Throwable caught )
                {
                    // a failure in deletion of component registration data is not
                    // catastrophic, so it is ignored
                }

                @Override
                public void onSuccess( Void result )
                {
                    // Called with null here, while a form commit passes the committed component's
                    // name.
                    NeptuneApplication.getApplication().handleUiComponentChange(null);
                    // deletion success notify widget for a change anyway.
                }
            } );
        }

    }
    
    /**
     * Inner Class Implements ViewCommitHandler<UiComponent> and ViewCancelHandler.
     *
     */
    private final class FormEventHandler implements ViewCommitHandler<UiComponent>,
            ViewCancelHandler
    {

        public void onCommit( ViewCommitEvent<UiComponent> event )
        {
            // The table is restored and the anchor fired before the application is told which
            // component changed.
            returnToTableView( false );
            UiComponent uComponent = event.getData();
            NeptuneApplication.getApplication().handleUiComponentChange( uComponent.getName() );
        }


        public void onCancel( ViewCancelEvent event )
        {
            returnToTableView( false );
        }

    }
}
