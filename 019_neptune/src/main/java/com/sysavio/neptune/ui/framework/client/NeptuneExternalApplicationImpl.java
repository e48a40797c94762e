/*
 * Runs the client application shell: it fetches product info, then the current user's credentials,
 * and either shows the login form or builds the component menu for that user.
 * initializeApplication starts this chain, and buildApplicationForUser is the join point reached
 * both from stored credentials and from a successful login; it loads server info, then components
 * are initialised and the nested visitor builds the menu. Browser history decides which tab or
 * single portlet is shown, and historyToken remembers the last anchor so a repeated anchor is
 * ignored. Anchor changes and incoming window messages are reposted to the parent window when the
 * page is framed, and onLoad and onUnload add and remove the resize, history and message listeners
 * as a pair.
 */
package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.sysavio.neptune.ui.framework.client.application.ApplicationMessages;
import com.sysavio.neptune.ui.framework.client.application.ComponentPanel;
import com.sysavio.neptune.ui.framework.client.application.HeaderWidget;
import com.sysavio.neptune.ui.framework.client.application.LoginEvent;
import com.sysavio.neptune.ui.framework.client.application.LoginForm;
import com.sysavio.neptune.ui.framework.client.application.LoginHandler;
import com.sysavio.neptune.ui.framework.client.impl.EventManager;
import com.sysavio.neptune.ui.framework.client.impl.NeptuneSecurityImpl;
import com.sysavio.neptune.ui.framework.client.impl.ServiceLoaderImpl;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowAboutEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowUserGuideEvent;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.menu.ActionMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MappingMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.URLMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.client.security.UserNotLoggedInException;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Default implementation for the NeptuneApplication (GWT Module). It supports
 * basic login/logout and About displays.
 * 
 */
public class NeptuneExternalApplicationImpl extends NeptuneApplication {
    // name of the default token
    private static final String DEFAULT_TOKEN = "Home";
    
    // style of the main panel
    private static final String STYLE_NAME = "nfw-Application";

    // style for the content container
    private static final String STYLE_CONTENT_CONTAINER =
        "nfw-Application-content";
    /**
     * History anchors that start with this prefix name a single portlet, as in
     * "Portlet.component.portlet", and skip the menu entirely; see handlePortletPage.
     */
    private static final String PORTLET_ANCHOR = "Portlet.";
    // login service
    private LoginUiServiceAsync loginService;

    // server info provider service
    private ServerInfoProviderServiceAsync serverInfoProviderService;

    // product info provider service    
    private ProductInfoProviderServiceAsync productInfoProviderService;
    // messages
    private ApplicationMessages messages;

    // event handlers
    private ApplicationEventHandler eventHandler;

    // command that manages content container resize
    private Command resizeCommand;

    // event registrations
    private HandlerRegistration windowResizeRegistration;
    private HandlerRegistration historyChangeRegistration;

    // window message handler function registered in onLoad
    private JavaScriptObject messageHandler;
    
    /**
     * Last anchor the application acted on. It starts empty, is set by initializeHistory and
     * handleComponentAnchorChange, and is read to skip repeated anchors and to detect portlet
     * anchors.
     */
    private String historyToken = "";

    // main container holds the content container
    private VerticalContainer mainContainer;

    // container for the components and login page
    private SimpleContainer contentContainer;

    // login form
    private LoginForm loginForm;

    // current active content (null for login page)
    private ComponentPanel contentWidget;

    /**
     * Default constructor.
     */
    public NeptuneExternalApplicationImpl() {
        // Services come first because initializeServices also creates resizeCommand, which the
        // resize scheduling in onLoad needs; initializeWidgets then creates the shared
        // eventHandler that the login form is wired to.
        initializeServices();
        initializeErrorHandlers();
        initializeWidgets();
    }

    /**
     * Initialization of services.
     */
    private void initializeServices() {
        loginService = GWT.create(LoginUiService.class);
        serverInfoProviderService = GWT.create(ServerInfoProviderService.class);
        productInfoProviderService = GWT.create(ProductInfoProviderService.class);
        messages = GWT.create(ApplicationMessages.class);
        
        // One command instance is reused by every scheduled resize.
        resizeCommand = new Command() {
            public void execute() {
                handleResizeContentContainer();
            }
        };
    }

    /**
     * Initialization of handlers for various exceptions received.
     */
    private void initializeErrorHandlers() {
        // Maps each exception type to a reaction: a UserNotLoggedInException returns the user to
        // the login page, while an InsufficientRolesException only raises an alert and keeps the
        // current view.
        registerErrorHandler(
            UserNotLoggedInException.class, new Runnable() {
                public void run() {
                	handleUserNotAuthenticatedError();
                }
            }
        );
        registerErrorHandler(
            InsufficientRolesException.class, new Runnable() {
                public void run() {
                	handleUserNotAuthorizedError();
                }
            }
        );
    }

    /**
     * Initializes widgets layout and styles.
     */

    private void initializeWidgets() {
        // One handler object receives login, header, panel, history and resize events, so it has
        // to exist before the login form and the listeners are attached.
        eventHandler = new ApplicationEventHandler();


        mainContainer = new VerticalContainer();
        mainContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        mainContainer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        // mainContainer holds contentContainer, whose single slot is swapped between the login
        // form, the component panel, a portlet and an error label.
        getApplicationContainer().setWidget(mainContainer);

        contentContainer = new SimpleContainer();
        contentContainer.setStylePrimaryName(STYLE_CONTENT_CONTAINER);
        mainContainer.add(contentContainer);

        loginForm = new LoginForm();
        loginForm.addLoginHandler(eventHandler);

    }

    public void hideMenu(){
    	
    }
    /**
     * {@inheritDoc}.
     */
    protected void onLoad() {
        super.onLoad();
        // Both registrations are kept so onUnload can remove them; onUnload calls removeHandler on
        // these fields, so it relies on onLoad having run first.
        windowResizeRegistration = Window.addResizeHandler(eventHandler);
        historyChangeRegistration = History.addValueChangeHandler(eventHandler);
        resizeContentContainer();
        // Installs the window message listener and stores its function in messageHandler, so
        // removeEventListener can later detach that exact function.
        addEventListener(this);
    }

    /*
     * (non-Javadoc)
     * @see com.google.gwt.user.client.ui.Widget#onUnload()
     */
    protected void onUnload() {
        windowResizeRegistration.removeHandler();
        windowResizeRegistration = null;
        historyChangeRegistration.removeHandler();
        historyChangeRegistration = null;
        removeEventListener();
        super.onUnload();
    }

    /**
     * {@inheritDoc}.
     */
    protected void initializeApplication(final AsyncCallback<Void> callback) {
        // Startup chain: product info, then buildWidget, which requests the credentials. The
        // caller's callback succeeds once product info is applied, before the credentials request
        // has returned.
        productInfoProviderService.getProductInfo(
                new NeptuneAsyncCallback<UIProductInfo>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						callback.onFailure(caught);						
					}

					@Override
					public void onNeptuneSuccess(UIProductInfo result) {
                        buildWidget(result);
                        callback.onSuccess(null);						
					}
                } 
        );

    }

    /**
     * Sets application properties needed before showing content.
     */
    private void buildWidget(UIProductInfo info) {
        setApplicationSubtitle(info.getProductSubTitle());
        setApplicationTitle(info.getProductTitle());
        setApplicationVersion(info.getProductVersion());
        // The license state set here is read later by handleLoginFailure to choose between a
        // license message and a credentials message.
        setApplicationLicensed(info.isLicenseValid());
        // The login form is given the values just set on the application, read back through its
        // getters.
        loginForm.setApplicationTitle(getApplicationTitle());
        loginForm.setApplicationVersion(getApplicationVersion());
        loginForm.setApplicationLicensed(isApplicationLicensed());
        getCurrentUserCredentials();
    }

    /**
     * {@inheritDoc}.
     */
    protected void destroyApplication() {
        // State is cleared and components are destroyed before the superclass teardown runs.
        clearApplicationState();
        super.destroyApplication();
    }

    /**
     * Retrieves current user credentials.
     */
    private void getCurrentUserCredentials() {
        // Any failure, including a user who is not logged in, leads to the login page rather than
        // to an error report.
        loginService.getCredentials(new AsyncCallback<Credentials>() {
            public void onFailure(Throwable caught) {
                handleGetCredentialsFailure(caught);
            }

            public void onSuccess(Credentials result) {
                handleGetCredentialsSuccess(result);
            }
        });
    }

    /**
     * Processes failed request to get current user credentials: shows the
     * login page.
     */
    private void handleGetCredentialsFailure(Throwable error) {
        showLoginPage();
    }

    /**
     * Processes successful request to get current user credentials: builds
     * the application for the user and his roles.
     */
    private void handleGetCredentialsSuccess(Credentials credentials) {
        buildApplicationForUser(credentials.getUsername(), credentials.getRoles());
    }

    /**
     * Shows login page.
     */
    private void showLoginPage() {
        // Clearing first destroys components and drops security and services, so the previous
        // session's state is not kept behind the login form.
        clearApplicationState();
        loginForm.reset();
        contentContainer.setWidget(loginForm);
        resizeContentContainer();
    }

    /**
     * Clears security, properties, event and service state and destroys
     * all components.
     */
    private void clearApplicationState() {
        // buildApplicationContents sets all four of these again before any component is
        // initialised for the next user.
        setSecurity(null);
        setComponentProperties(null);
        setEventRegistry(null);
        setEventSink(null);
        setServiceLoader(null);
        contentWidget = null;
        // Each component is destroyed on its own; an exception from one is logged and the loop
        // goes on with the rest.
        for (Component component : getComponents()) {
            try {
            	component.destroy();
            } catch (Exception e) {
            	GWT.log("Failure when destroying component: " +
            			component.getClass().getName(), e);
            }
		}
    }

    /**
     * Checks if we are showing login page.
     */
    private boolean isLoginPageShowing() {
        // True only while the login form is the widget currently held by contentContainer.
        return contentContainer.equals(loginForm.getParent());
    }

    /**
     * Retrieves content for user.
     */
    private void buildApplicationForUser(String userName, List<String> roles) {
        // Security is set before the server info request, because listComponentTabs and
        // handlePortletPage pass getSecurity() to the components.
        setSecurity(new NeptuneSecurityImpl(userName, roles));
        serverInfoProviderService.getInfo(new AsyncCallback<ServerInfo>() {
            public void onFailure(Throwable caught) {
                handleGetInfoFailure(caught);
            }
            public void onSuccess(ServerInfo result) {
                handleGetInfoSuccess(result);
            }
        });
    }

    /**
     * Processes failed request to retrieve server info: shows login page and
     * reports the error.
     *
     * @see ServerInfoProviderService
     */
    private void handleGetInfoFailure(Throwable error) {
        showLoginPage();
        Window.alert(error.getLocalizedMessage());
        loginForm.setFocus();
    }

    /**
     * Processes successful request to retrieve server info. Constructs
     * application content if server infor was successfully retrieved.
     *
     * @see ServerInfoProviderService
     */
    private void handleGetInfoSuccess(ServerInfo serverInfo) {
        // Server-reported errors are shown but do not stop the build. For example, the messages
        // "a" and "b" produce one alert reading "a,b".
        if (serverInfo.getErrorMsgs() != null && !serverInfo.getErrorMsgs().isEmpty()) {
        	StringBuilder sb = new StringBuilder();
        	for (String e : serverInfo.getErrorMsgs()) {
        		if (sb.length() > 0) {
        			sb.append(",");
        		}
        		sb.append(e);
        	}
        	Window.alert(sb.toString());
        }
        buildApplicationContents(serverInfo);
    }

    /**
     * Builds application contents from server info.
     *
     * @see ServerInfoProviderService
     */
    private void buildApplicationContents(ServerInfo serverInfo) {
        // Order matters: properties, events and the service loader are set before any component's
        // init receives them, and every component is initialised before its tabs or portlets are
        // listed.
        setComponentProperties(serverInfo.getInfoMap());
        // The same EventManager instance fills both the registry and the sink roles.
        EventManager eventManager = new EventManager();
        setEventRegistry(eventManager);
        setEventSink(eventManager);
        setServiceLoader(new ServiceLoaderImpl(getComponents()));
        for (Component component : getComponents()) {
        	component.init(getEventRegistry(), getEventSink(), getServiceLoader(),
                    getComponentProperties());
        }
        

        
        // The panel is created even for a portlet anchor, so a later history change to a normal
        // anchor can show it, but its menu is filled only in the non-portlet branch.
        contentWidget = new ComponentPanel(eventHandler);
        
        contentWidget.addListener(eventHandler);

        // Sets historyToken, with an empty token replaced by the home token, before the branch
        // below inspects it.
        initializeHistory();
        if(!historyToken.startsWith(PORTLET_ANCHOR)){
	        List<MenuItemBase> tabs = listComponentTabs();
	        ComponentPanel.MenuNode rootMenuNode = contentWidget.getRootMenu();
	        ComponentPanelNodeProducer producer =
	                new ComponentPanelNodeProducer(rootMenuNode);        
	        for (MenuItemBase tab : tabs) {
	            tab.accept(producer);
	        }
	        contentWidget.createMenuSpecification();
	        // initializeHistory has already replaced an empty token with the home token, so a
	        // fresh page opens the home tab.
	        contentWidget.setActiveTab(History.getToken());
	        contentContainer.setWidget(contentWidget);
	        resizeContentContainer();        
        }else{
        	handlePortletPage(historyToken);
        }
        
    }

    /**
     * Initializes history and sets default token if none is set.
     */
    
    private void initializeHistory() {
        historyToken = History.getToken();
        if (historyToken == null || historyToken.length() == 0) {
            historyToken = DEFAULT_TOKEN;
        }
        History.newItem(historyToken, false);
    }

    /**
     * Lists tabs for components.
     *
     * @return Tabs, with menu item proxies placed after other items.
     */
    private List<MenuItemBase> listComponentTabs() {
        // Collects the tabs of all components, filtered by the current security, then moves every
        // MenuItemProxy after the other items. Collections.sort is stable, so items of the same
        // kind keep component order. Proxies come last so that getMenuNode in the visitor can find
        // root menus that regular items have already added.
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        for (Component component : getComponents()) {
            tabs.addAll(component.listTabs(getSecurity()));
        }
        Collections.sort(tabs, new Comparator<MenuItemBase>() {
            public int compare(MenuItemBase o1, MenuItemBase o2) {
                if (o1 instanceof MenuItemProxy && !(o2 instanceof MenuItemProxy)) {
                    return 1;
                }
                if (!(o1 instanceof MenuItemProxy) && o2 instanceof MenuItemProxy) {
                    return -1;
                }
                return 0;
            }
        });
        return tabs;
    }

    /**
     * Processes case when user is not authenticated. If login page is not
     * showing, shows it.
     */
    private void handleUserNotAuthenticatedError() {
        // Skipped when the form is already showing, since showLoginPage would clear state and
        // reset the form again.
        if (!isLoginPageShowing()) {
            showLoginPage();
        }
    }

    /**
     * Processes case when user is not authorized. Complains about that without
     * removing him from the application: some actions may be allowed.
     */
    private void handleUserNotAuthorizedError() {
        Window.alert(messages.notAuthorizedErrorMessage());
    }

    /**
     * Event handler implementation.
     */
    private class ApplicationEventHandler implements HeaderWidget.EventHandler,
            LoginHandler, ComponentPanel.AnchorChangeListener, ComponentPanel.Listener,
            ValueChangeHandler<String>, ResizeHandler {

        public void onAboutButtonClick(HeaderWidget.Event event) {
            performShowAboutAction(event);
        }

        public void onUserGuideButtonClick(HeaderWidget.Event event) {
            performShowGuideAction(event);
        }

        public void onLogoutButtonClick(HeaderWidget.Event event) {
            performLogoutAction(event);
        }

        public void onLogin(LoginEvent event) {
            performLoginAction(event);
        }

        /**
         * Anchor changes reported by the panel and tab changes both end in
         * handleComponentAnchorChange, a tab change using the tab's token.
         */
        public void anchorChanged(String anchor) {
            handleComponentAnchorChange(anchor);
        }

        public void tabChanged(ComponentPanel.TabNode tabNode) {
            handleComponentAnchorChange(tabNode.getToken());
        }

        public void onValueChange(ValueChangeEvent<String> event) {
            handleHistoryValueChange(event);
        }

        public void onResize(ResizeEvent event) {
            resizeContentContainer();
        }

    }

    /**
     * Performs login action. Results are processed in the callback.
     */
    private void performLoginAction(final LoginEvent event) {
        String userName = event.getUserName();
        String password = event.getPassword();
        // Any login failure is reported through the form; success joins the same path used for
        // stored credentials.
        loginService.login(userName, password, new AsyncCallback<List<String>>() {
            public void onFailure(Throwable caught) {
                handleLoginFailure(event, caught);
            }
            public void onSuccess(List<String> result) {
                handleLoginSuccess(event, result);
            }
        });
    }

    /**
     * Handles login success. Builds application based on user's roles.
     */
    private void handleLoginSuccess(LoginEvent event, List<String> roles) {
        buildApplicationForUser(event.getUserName(), roles);
    }

    /**
     * Handles failed login attempt: shows a license expired message if the
     * application is not licensed, an invalid credentials message otherwise.
     */
    private void handleLoginFailure(LoginEvent event, Throwable error) {
        // The thrown error is not inspected; the message depends only on the license state taken
        // from product info.
        List<String> errorMessages = new ArrayList<String>();
        if (!isApplicationLicensed()) {
            errorMessages.add(messages.licenseExpired());
        } else {
            errorMessages.add("Invalid username/password");
        }
        loginForm.showErrorMessages(errorMessages);
        loginForm.setFocus();
    }

    /**
     * Performs requested logout.
     */
    private void performLogoutAction(final HeaderWidget.Event event) {
        loginService.logout(new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(Throwable caught) {
                handleLogoutFailure(caught);
            }
            public void onNeptuneSuccess(Void result) {
                handleLogoutSuccess();
            }
        });
    }

    /**
     * Handles case when logout was successful: notifies user.
     */
    private void handleLogoutSuccess() {
        // Order: the user is alerted, the window is asked to close, history is reset without
        // firing a change event, then the login page replaces the content in case the window stays
        // open.
        Window.alert("Logged off successfully.\n" +
        		" For security reasons, please close this window if it did not " +
        		"close automatically.");
        closeWindow();
        History.newItem(null, false);
		showLoginPage();
    }

    /**
     * Handles case when logout was NOT successful: reports failure.
     */
    private void handleLogoutFailure(Throwable error) {
        Window.alert("Logoff failed. Reason: " + error.getMessage());
    }

    /**
     * Native script to close the window.
     */
    public static native void closeWindow() /*-{
       $wnd.close();
    }-*/;

    /**
     * Action to display about box.
     */
    private void performShowAboutAction(HeaderWidget.Event event) {
    	// Raised as an application event; the About box is shown by whatever listens for
    	// ShowAboutEvent.
    	fireEvent(new ShowAboutEvent(this));
    }

    /**
     * Action to display user guide.
     */
    private void performShowGuideAction(HeaderWidget.Event event) {
    	fireEvent(new ShowUserGuideEvent(this));
    }

    /**
     * Forwards an anchor change message and remembers the new anchor.
     */
    private void handleComponentAnchorChange(String anchor) {
        // Only a new anchor is forwarded, and a remembered portlet anchor is reported as the home
        // token. For example, moving from Home to Reports forwards "AnchorChangeHome\nReports\n"
        // followed by the decoded page URL, then remembers Reports.
        if (!historyToken.equals(anchor)) {
        	if (historyToken.startsWith(PORTLET_ANCHOR)){
        		historyToken = DEFAULT_TOKEN;
        	}
            forwardMessage("AnchorChange" + URL.decode(historyToken) + 
            		"\n" + URL.decode(anchor) + "\n" + URL.decode(Window.Location.getHref()));
            historyToken = anchor;
        }
    }

    /**
     * Handles history change.
     */
    private void handleHistoryValueChange(ValueChangeEvent<String> event) {
        // An empty or blank anchor is treated as the home token.
        String anchor = event.getValue();
        if (anchor == null || anchor.trim().length() == 0) {
            anchor = DEFAULT_TOKEN;
        }
        if(anchor.startsWith(PORTLET_ANCHOR)){
        	handlePortletPage(anchor);
        }else{
	        // Restores the component panel when a portlet or error label has replaced it, making
	        // it visible again because handlePortletPage may have hidden it.
	        if (contentWidget != null && contentWidget.getParent() != contentContainer) {
	            contentWidget.setVisible(true);
	            contentContainer.setWidget(contentWidget);
	            resizeContentContainer();
	        }
	        // Compared before handleComponentAnchorChange updates historyToken, so a tab that is
	        // already active is not selected again.
	        if (contentWidget != null && !historyToken.equals(anchor)) {
	            contentWidget.setActiveTab(anchor);
	        }
            handleComponentAnchorChange(anchor);
        }
    }  
    
    
    /**
     * Shows the portlet named by an anchor of the form
     * "Portlet.component.portlet", or an error label if there is none.
     */
    public void handlePortletPage(String anchor){        
    	// For "Portlet.Sales.Chart" the prefix is stripped and the rest is split at the first dot
    	// only, giving "Sales" and "Chart"; "Portlet.Sales.Chart.Pie" gives "Sales" and
    	// "Chart.Pie", while "Portlet.Sales" gives one token and ends at the error label.
    	String[] tokens = anchor.substring(PORTLET_ANCHOR.length()).split("\\." ,2);
        boolean found = false;
        if(tokens.length==2){
        	String componentName = tokens[0];
        	String portletTitle = tokens[1];
        	
        	for (Component component : getComponents()) {
				// Both the component name and the portlet id pass through getFormattedName before
				// comparing, so anchors hold formatted names.
				if(getFormattedName(component.getName()).equals(componentName)){
					List<PortletFactory> componentPortletFactories = component.listPortlets(getSecurity());
					
					if(componentPortletFactories!=null){
						for (PortletFactory componentFactory : componentPortletFactories) {
							// Each factory is asked for its instance in turn until one has a
							// formatted portlet id equal to the second token.
							Portlet portlet = componentFactory.getInstance();
							if(getFormattedName(portlet.getPortletId()).equals(portletTitle)){
								contentContainer.setWidget(portlet);
								resizeContentContainer();
								// Fired after the portlet is placed in the container; the window
								// title then takes the portlet's display name.
								portlet.fireEvent(new DocumentAttachEvent());
								Window.setTitle(portlet.getDisplayName());
								found = true;
								break;
							}
						}   
					}
					// Only the first component with a matching name is searched; if none of its
					// portlets match, the error label is shown.
					break;
				}
			}      	        	
        } 
        if(!found){
        	if (contentWidget != null) {
        		// handleHistoryValueChange sets the panel visible again when a normal anchor
        		// returns.
        		contentWidget.setVisible(false);
        	}
        	contentContainer.setWidget(new LabelWidget("Error, no Portlet available for " + anchor));
        }
    }
    
    
    
    /**
     * Forwards a window message unless a portlet page is showing.
     */
    private void processWindowMessage(String name) {
        // Messages are forwarded only while a non-empty, non-portlet anchor is current; on a
        // portlet page, or before any token exists, they are dropped.
        String anchor = History.getToken();
        if (anchor != null && !anchor.isEmpty() && !anchor.startsWith(PORTLET_ANCHOR)) {
            forwardMessage(name);
        }
    }
      
    
    /**
     * Posts name to the parent window, with any target origin, only when this page sits inside a
     * frame; a top-level page sends nothing.
     */
    private final native void forwardMessage(String name) /*-{
	    var event = $doc.createEvent("Event");
	    event.initEvent(name, true, true);
	    // to the window that holds this page, never to this window, whose listener would forward it again
	    if ($wnd.parent !== $wnd) {
	        $wnd.parent.postMessage(name, "*");
	    }
    }-*/;    
    

        
    /**
     * Uses addEventListener where it exists and attachEvent otherwise. In both branches the
     * function is stored in messageHandler and passes e.data to processWindowMessage.
     */
    private final native void addEventListener(NeptuneExternalApplicationImpl listener) /*-{
	    if ($wnd.addEventListener) {
	    	$wnd.addEventListener("message", this.@com.sysavio.neptune.ui.framework.client.NeptuneExternalApplicationImpl::messageHandler = function(e){		    	
	    		if (listener) {
	    			listener.@com.sysavio.neptune.ui.framework.client.NeptuneExternalApplicationImpl::processWindowMessage(Ljava/lang/String;)(e.data);
	    		}
	    	}, false);
		//IE
	    } else {
	    	$wnd.attachEvent("message", this.@com.sysavio.neptune.ui.framework.client.NeptuneExternalApplicationImpl::messageHandler = function(e){
	    		if (listener) {
	    			listener.@com.sysavio.neptune.ui.framework.client.NeptuneExternalApplicationImpl::processWindowMessage(Ljava/lang/String;)(e.data);
	    		}
	    	});
	    }
    }-*/;    
    
    
    /**
     * Reads and clears messageHandler, then detaches that same function with the API that matches
     * the one used to attach it.
     */
    private final native void removeEventListener() /*-{
	    var handler = this.@com.sysavio.neptune.ui.framework.client.NeptuneExternalApplicationImpl::messageHandler;
	    this.@com.sysavio.neptune.ui.framework.client.NeptuneExternalApplicationImpl::messageHandler = null;
	    if ($wnd.removeEventListener) {
	    	$wnd.removeEventListener("message", handler, false);
		//IE
	    } else {
	    	$wnd.detachEvent("message", handler);
	    }
    }-*/;

    /**
     * Resizes container panels.
     */
    private void resizeContentContainer() {
        // Clearing the explicit size lets the deferred pass measure the content's natural height
        // instead of a height set earlier.
        contentContainer.setSize("", "");
        // resize scheduled to run in the next iteration of the event loop
        Scheduler.get().scheduleDeferred(resizeCommand);
    }

    /**
     * Logic of resize.
     */
    private void handleResizeContentContainer() {
        // Grows the container to take up spare window height. With a client height of 800, a body
        // height of 600 and a container height of 400, the container is set to 600px; if the body
        // is as tall as the window or taller, nothing changes.
        if (contentContainer.isAttached()) {
            int clientHeight = Window.getClientHeight();
            int bodyHeight = RootPanel.get().getOffsetHeight();

            int difference = clientHeight - bodyHeight;
            if (difference > 0) {
                int containerHeight = contentContainer.getOffsetHeight() + difference;
                contentContainer.setHeight(containerHeight + "px");
            }
        }
    }

    /**
     * Node producer that hides underlying MenuItems details from navigation
     * bar.
     */
    private final class ComponentPanelNodeProducer implements MenuItemBase.Visitor {
        /**
         * Menu node that items visited by this producer are added to; nested groups and proxies
         * get their own producers.
         */
        private final ComponentPanel.MenuNode menuNode;

        /**
         * Constructs a new instance with an underlying menu node.
         */
        private ComponentPanelNodeProducer(ComponentPanel.MenuNode menuNode) {
            this.menuNode = menuNode;
        }

        /**
         * {@inheritDoc}.
         */
        public void visit(WidgetMenuItem menuitem) {
            // Links the two in both directions: the tab node forwards anchor changes to the item's
            // listener, and the item's reverse listener is routed to the tab node's reverse
            // listener.
            ComponentPanel.TabNode tabNode = menuNode.addTabNode(menuitem.getName(),
                    menuitem.getDisplayName(),
                    menuitem.getWidgetFactory(),
                    new ForwardingAnchorChangeListener(menuitem));
            // A final copy is needed so the anonymous listener below can capture it.
            final ComponentPanel.TabNode finalTabNode = tabNode;
            menuitem.setReverseAnchorChangeListener(new WidgetMenuItem.AnchorChangeListener() {
                public void anchorChanged(String anchor) {
                    finalTabNode.getReverseAnchorChangeListener().anchorChanged(anchor);
                }
            });
        }

        /**
         * {@inheritDoc}.
         */
        public void visit(GroupMenuItem menu) {
            // Each group becomes a new submenu, and its children are visited by a fresh producer
            // bound to that submenu, so the nesting is kept.
            ComponentPanel.MenuNode subMenuNode = menuNode.addMenuNode(
                    menu.getName(), menu.getDisplayName());
            for (MenuItemBase menuitem : menu.getSubPanels()) {
                 menuitem.accept(new ComponentPanelNodeProducer(subMenuNode));
            }
        }

        /**
         * {@inheritDoc}.
         */
        public void visit(ActionMenuItem action) {
            menuNode.addActionNode(action.getName(),
                    action.getDisplayName(),
                    action.getRunnable());
        }

        /**
         * {@inheritDoc}.
         */
        public void visit(MenuItemProxy proxy) {
            // A node with the proxy's name is reused when one exists, so the proxy's items merge
            // into a menu already added; otherwise a new node is added.
            ComponentPanel.MenuNode node = menuNode.getMenuNode(proxy.getName());
            if (node == null) {
                node = menuNode.addMenuNode(proxy.getName(), proxy.getDisplayName());
            }
            for (MenuItemBase item : proxy.getItems()) {
                 item.accept(new ComponentPanelNodeProducer(node));
            }
        }
        
        public void visit(URLMenuItem urlMenuItem){
		}
        
        public void visit(MappingMenuItem mappingMenuItem){
		}

        /**
         * Anchor change listener that forwards calls to the menu item's
         * anchor change listener.
         */
        private final class ForwardingAnchorChangeListener
                implements ComponentPanel.AnchorChangeListener {
            private final WidgetMenuItem menuitem;

            private ForwardingAnchorChangeListener(WidgetMenuItem panel) {
                this.menuitem = panel;
            }

            /**
             * {@inheritDoc}.
             */
            public void anchorChanged(String anchor) {
                // The item's listener is looked up on each call, not when this object is built.
                menuitem.getAnchorChangeListener().anchorChanged(anchor);
            }
        }

    }

}
