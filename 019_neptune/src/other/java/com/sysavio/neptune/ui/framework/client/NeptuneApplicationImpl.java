package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.framework.client.application.ApplicationMessages;
import com.sysavio.neptune.ui.framework.client.application.HeaderWidget;
import com.sysavio.neptune.ui.framework.client.application.HomeTabPanelFactory;
import com.sysavio.neptune.ui.framework.client.application.LoginEvent;
import com.sysavio.neptune.ui.framework.client.application.LoginForm;
import com.sysavio.neptune.ui.framework.client.application.LoginHandler;
import com.sysavio.neptune.ui.framework.client.application.MenuItemSelectionEvent;
import com.sysavio.neptune.ui.framework.client.application.MenuItemSelectionHandler;
import com.sysavio.neptune.ui.framework.client.application.TreeTabPanel;
import com.sysavio.neptune.ui.framework.client.impl.EventManager;
import com.sysavio.neptune.ui.framework.client.impl.NeptuneSecurityImpl;
import com.sysavio.neptune.ui.framework.client.impl.ServiceLoaderImpl;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowAboutEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowUserGuideEvent;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.menu.ActionMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.client.security.UserNotLoggedInException;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Neptune Application implementation.
 * This is used for both authenticated and unauthenticated users.
 * <ul>
 * <li>Unauthenticated - users are presented with the login page.</li>
 * <li>Authenticated - the full application. You will see tabs and portlets</li>
 * <ul>
 * @see com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication
 */
public class NeptuneApplicationImpl extends NeptuneApplication {
    
    /** The history "token" that is used when there is nothing selected. */
    private static final String DEFAULT_TOKEN = "Home";
    
    /** The CSS stylename for this class. */
    private static final String STYLE_NAME = "nfw-Application";
    
    /** The CSS stylename for this class component (region). */
    private static final String STYLE_CONTENT_CONTAINER = "nfw-Application-content";
    
    /** Proxy for the GWT RPC login service. */
    private LoginUiServiceAsync loginService;
    
    /** Proxy for the GWT RPC server info provider service. */
    private ServerInfoProviderServiceAsync serverInfoProviderService;
    
    /** Proxy for the GWT RPC product info provider service. */
    private ProductInfoProviderServiceAsync productInfoProviderService;
    
    /** The localized messages. */
    private ApplicationMessages messages;
    
    /** Combined GWT event handler for the various widgets' events. */
    private ApplicationEventHandler eventHandler;
    
    /** Runnable command that takes care of resizing the content container. */
    private Command resizeCommand;
    
    /** Handler Registration object used to track and remove the resize handler. */
    private HandlerRegistration windowResizeRegistration;
    
    /** Handler Registration object used to track and remove the history change handler. */
    private HandlerRegistration historyChangeRegistration;
    
    /** Set when the next history change event should be skipped. */
    private boolean ignoreHistoryEvent = false;
    
    /** The container used to hold the header and content panels. */
    private VerticalContainer mainContainer;
    
    /** The components' content container. */
    private SimpleContainer contentContainer;
    
    /** The header widget. */
    private HeaderWidget headerWidget;
    
    /** The login form. */
    private LoginForm loginForm;
    
    /** The main contents. */
    private TreeTabPanel contentWidget;
    
    /**
     * Constructor for this class.
     * Initializes the services and error handlers and calls
     * {@link #initializeWidgets()} to initialize the various widgets.
     */
    public NeptuneApplicationImpl() {
        initializeServices();
        initializeErrorHandlers();
        initializeWidgets();
    }
    
    /**
     * Initialize the GWT RPC services used by this class.
     * Specifically:
     * <ul>
     * <li>login service</li>
     * <li>server information provider service</li>
     * <li>product information provider service</li>
     * </ul>
     */
    private void initializeServices() {
        loginService = GWT.create(LoginUiService.class);
        serverInfoProviderService = GWT.create(ServerInfoProviderService.class);
        productInfoProviderService = GWT.create(ProductInfoProviderService.class);
        messages = GWT.create(ApplicationMessages.class);
        
        // Kept in a field so the same command object is scheduled on each resize request.
        resizeCommand = new Command() {
            public void execute() {
                handleResizeContentContainer();
            }
        };
    }
    
    /**
     * Initialize the error handlers for this widget.
     * These handle generic exceptions thrown from the server-side:
     * <ul>
     * <li>User Not Authenticated - When the user is not authenticated
     * (e.g. HTTP session became invalid), the login page is shown.</li>
     * <li>User Not Authorized - When the user is not allowed to execute a
     * remote method call, the application simply shows a popup alerting the
     * user to that matter.</li>
     * </ul>
     */
    private void initializeErrorHandlers() {
        registerErrorHandler(UserNotLoggedInException.class, new Runnable() {
            public void run() {
                handleUserNotAuthenticatedError();
            }
        });
        registerErrorHandler(InsufficientRolesException.class, new Runnable() {
            public void run() {
                handleUserNotAuthorizedError();
            }
        });
    }
    
    /**
     * Initialize this widget's sub-widgets.
     * Creates the main and content containers, the login form and
     * the header widget.
     */
    private void initializeWidgets() {
        eventHandler = new ApplicationEventHandler();
        
        mainContainer = new VerticalContainer();
        mainContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        mainContainer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        // The main container becomes the application's root widget. The content container inside
        // it holds either the login form or the tab panel.
        getApplicationContainer().setWidget(mainContainer);
        
        contentContainer = new SimpleContainer();
        contentContainer.setStylePrimaryName(STYLE_CONTENT_CONTAINER);
        mainContainer.add(contentContainer);
        
        loginForm = new LoginForm();
        loginForm.addLoginHandler(eventHandler);
        
        headerWidget = new HeaderWidget();
        headerWidget.addEventHandler(eventHandler);
        // The header is not placed in the main container here. It is added after login, when a
        // user is known and the logout button is shown.
        headerWidget.setLogoutButtonVisible(false);
    }
    
    /**
     * Hide the menu of the content widget, if there is one.
     */
    public void hideMenu() {
        if (contentWidget != null) {
            contentWidget.hideMenu();
        }
    }

    /**
     * Register GWT history change and window resize handlers.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        // These handlers are only registered while the widget is attached. onUnload removes them.
        windowResizeRegistration = Window.addResizeHandler(eventHandler);
        historyChangeRegistration = History.addValueChangeHandler(eventHandler);
        // The resize handler only covers later window resizes, so the container is sized once here
        // on attach.
        resizeContentContainer();
    }
    
    /**
     * Remove GWT history change and window resize handlers.
     */
    @Override
    protected void onUnload() {
        // Assumes onLoad ran first. The registrations are null at any other time.
        windowResizeRegistration.removeHandler();
        windowResizeRegistration = null;
        
        historyChangeRegistration.removeHandler();
        historyChangeRegistration = null;
        
        super.onUnload();
    }
    
    /**
     * Initializes the application.
     * <p />
     * In this implementation, the GWT RPC service 'getProductInfo' is
     * called which returns properties that contain basic information
     * about the product, including:
     * <ul>
     * <li>Product title</li>
     * <li>Product sub-title</li>
     * <li>Product version</li>
     * <li>Whether license is valid</li>
     * <li>Server time display pattern</li>
     * </ul>
     * If this service is successful, then the widgets are built. Otherwise,
     * the failure is passed on to the callback.
     * 
     * @param callback The callback to call after initialization.
     * @see ProductInfoProviderService
     */
    protected void initializeApplication(final AsyncCallback<Void> callback) {
        productInfoProviderService.getProductInfo(new NeptuneAsyncCallback<UIProductInfo>() {
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }
            
            @Override 
            public void onNeptuneSuccess(UIProductInfo result) {
                buildWidget(result);
                // onSuccess is called once the credentials request has been sent, not when it
                // returns. The login page or the full application appears later, from the
                // getCredentials callbacks.
                callback.onSuccess(null);
            }
        });
    }
    
    /**
     * Build widget using properties gathered from the server during initialization
     * of this application:
     * <ul>
     * <li>Product title</li>
     * <li>Product sub-title</li>
     * <li>Product version</li>
     * <li>Whether license is valid</li>
     * <li>Server time display pattern</li>
     * </ul>
     * 
     * @param info The product information object.
     * @see #getCurrentUserCredentials()
     */
    private void buildWidget(UIProductInfo info) {
        setApplicationSubtitle(info.getProductSubTitle());
        setApplicationTitle(info.getProductTitle());
        setApplicationVersion(info.getProductVersion());
        setApplicationLicensed(info.isLicenseValid());
        final String serverTimeDisplayPattern = info.getServerTimeDisplayPattern();
        
        loginForm.setApplicationTitle(getApplicationTitle());
        loginForm.setApplicationVersion(getApplicationVersion());
        loginForm.setApplicationLicensed(isApplicationLicensed());
        headerWidget.setApplicationTitle(getApplicationTitle());
        headerWidget.setApplicationSubtitle(getApplicationSubtitle());
        headerWidget.setServerTimeDisplayPattern(serverTimeDisplayPattern);
        // Called last so that the title, version and license flag are already on the login form
        // and header before either one is shown.
        getCurrentUserCredentials();
    }
    
    /**
     * Clear the application state and then destroy the application.
     */
    @Override
    protected void destroyApplication() {
        clearApplicationState();
        super.destroyApplication();
    }
    
    /**
     * Check to see if the client already has an active session associated with it
     * from a previous authentication attempt. This will be the case if:
     * <ul>
     * <li>The user refreshes or navigates through this page without logging
     * out of the application first.</li>
     * <li>The user navigates through GWT Historical steps - i.e. move forward
     * and backward through the components' history, which is implemented through
     * the History.newItem(token, flag) method call.</li>
     * </ul>
     * 
     * <p />
     * Basically this is a side-effect of starting a new GWT application.
     * <p />
     * For the first case, we don't want the user to see the login page and
     * then type in his username/password again, only to refresh the screen
     * and see the actual content (e.g. the user goes back and forth the home
     * tab, portfolio tab and doesn't log out).
     * <p />
     * For the second case, we don't want the user to immediately see the login
     * page and possibly log in again. When a user session has been established,
     * we want to show tab history then, not present a login page.
     */
    private void getCurrentUserCredentials() {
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
     * Handler method that is invoked when the remote procedure
     * {@link LoginUiService#getCredentials()} fails.
     * <p />
     * The Throwable argument is unused; this simply resets the viewport to
     * show the login page.
     * 
     * @param error Unused.
     * @see #getCurrentUserCredentials()
     * @see #showLoginPage()
     */
    private void handleGetCredentialsFailure(Throwable error) {
        showLoginPage();
    }
    
    /**
     * Handler method that is invoked when the remote procedure
     * {@link LoginUiService#getCredentials()} succeeds.
     * <p />
     * Build the application given the user's information (name and roles)
     * 
     * @param credentials The response from the service call.
     * @see #getCurrentUserCredentials()
     * @see #buildApplicationForUser(String, List)
     */
    private void handleGetCredentialsSuccess(Credentials credentials) {
        buildApplicationForUser(credentials.getUsername(), credentials.getRoles());
    }
    
    /**
     * Show the login page and reset the viewport.
     * <p />
     * The header widget is cleared of its current user, its logout button
     * is hidden and it is removed from the main container.
     * <p />
     * The login form is reset and set as the current content of the
     * component (content container).
     */
    private void showLoginPage() {
        // Clearing state also destroys the components, so anything they show is gone before the
        // login form takes their place.
        clearApplicationState();
        headerWidget.clearCurrentUser();
        headerWidget.setLogoutButtonVisible(false);
        // The header is added back at index 0 only after a successful login.
        headerWidget.removeFromParent();
        loginForm.reset();
        contentContainer.setWidget(loginForm);
        
        resizeContentContainer();
    }
    
    /**
     * Clear any application-scoped state.
     * <ul>
     * <li>User's security object is freed</li>
     * <li>Any initial properties are freed</li>
     * <li>Event registry object is freed</li>
     * <li>Event sink object is freed</li>
     * <li>Service loader object is freed</li>
     * <li>Each component is destroyed</li>
     * </ul>
     */
    private void clearApplicationState() {
        setSecurity(null);
        setComponentProperties(null);
        setEventRegistry(null);
        setEventSink(null);
        setServiceLoader(null);
        // With no content widget, hideMenu, cancelContentChange and history changes all do nothing
        // until the next login builds a new panel.
        contentWidget = null;
        
        // Components are destroyed but stay in getComponents(). buildApplicationContents calls
        // init on the same objects at the next login.
        for (Component component : getComponents()) {
            // Each destroy is guarded on its own, so one failing component does not stop the rest
            // from being destroyed.
            try {
                component.destroy();
            }
            catch (Exception e) {
                GWT.log("Failure when destroying component: " + component.getClass().getName(),
                        e);
            }
        }
    }
    
    /**
     * @return True if this widget is currently showing the login page.
     */
    private boolean isLoginPageShowing() {
        // The login form is showing exactly when its parent is the content container.
        return contentContainer.equals(loginForm.getParent());
    }
    
    /**
     * Setup the application's state for a non-anonymous user, by first
     * setting the user name and role names in a security object
     * used by the various components/portlets, and then building the
     * application contents.
     * 
     * @param userName The user's name.
     * @param roles List of role names the user is allowed (can be empty)
     * @see #buildApplicationContents(ServerInfo)
     */
    private void buildApplicationForUser(final String userName, final List<String> roles) {
        // Security is set before the server info request so that listTabs and listPortlets see
        // this user. If that request fails, showLoginPage clears it again.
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
     * Handler method that is invoked when the procedure call
     * {@link ServerInfoProviderService#getInfo()} fails.
     * <p />
     * The following occurs:
     * <ul>
     * <li>Show the login page</li>
     * <li>Show a popup containing the error message</li>
     * <li>Set the focus to the login form</li>
     * </ul>
     *  
     * @param error The error thrown by the GWT RPC service.
     */
    private void handleGetInfoFailure(Throwable error) {
        // This clears the security object that buildApplicationForUser has just set, then reports
        // the error over the login page.
        showLoginPage();
        Window.alert(error.getLocalizedMessage());
        loginForm.setFocus();
    }
    
    /**
     * Handler method that is invoked when the procedure call
     * {@link ServerInfoProviderService#getInfo()} succeeds.
     * <p />
     * If any error messages are reported by the service, they are
     * displayed as one combined error message (i.e. separated by a comma).
     * <p />
     * Then, call {@link #buildApplicationContents(ServerInfo)} to build the
     * appropriate UI elements for the component.
     * 
     * @param serverInfo The result object.
     */
    private void handleGetInfoSuccess(final ServerInfo serverInfo) {
        if (serverInfo.getErrorMsgs() != null && !serverInfo.getErrorMsgs().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String e : serverInfo.getErrorMsgs()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                // Messages are joined with a bare comma, so ["a", "b"] is shown as "a,b". A null
                // or empty list shows nothing, and the contents are built in either case.
                sb.append(e);
            }
            Window.alert(sb.toString());
        }
        buildApplicationContents(serverInfo);
    }
    
    /**
     * Build the application's contents which includes the following:
     * <ul>
     * <li>Component properties from the ServerInfo object</li>
     * <li>Event registry object</li>
     * <li>Event sink object</li>
     * <li>Service loader object</li>
     * </ul>
     * Then, initialize each component and build the tab panel from the
     * tabs of the home page and of each component.
     * <p />
     * Finally, the header widget's user name is set and its logout
     * button is set to visible.
     * 
     * @param serverInfo The return object from the {@link ServerInfoProviderService#getInfo()} call.
     * @see PortletFactory
     * @see WidgetMenuItem
     */
    private void buildApplicationContents(final ServerInfo serverInfo) {
        setComponentProperties(serverInfo.getInfoMap());
        
        // One EventManager serves as both the event registry and the event sink, so events fired
        // through the sink reach handlers added through the registry.
        EventManager eventManager = new EventManager();
        setEventRegistry(eventManager);
        setEventSink(eventManager);
        setServiceLoader(new ServiceLoaderImpl(getComponents()));
        
        // Components are initialized before their tabs and portlets are listed below, and after
        // the registry, sink, service loader and properties they receive have been set.
        for (Component component : getComponents()) {
            component.init(getEventRegistry(), getEventSink(), getServiceLoader(), getComponentProperties());
        }
        
        contentWidget = new TreeTabPanel(eventHandler);
        contentWidget.addListener(eventHandler);
        contentWidget.addMenuItemSelectionHandler(eventHandler);
        
        // Must run before setActiveTab below, which reads the token it sets.
        initializeHistory();
        
        List<MenuItemBase> tabs = listComponentTabs();
        
        TreeTabPanel.MenuNode rootMenuNode = contentWidget.getRootMenu();
        
        TreeTabPanelNodeProducer producer = new TreeTabPanelNodeProducer(rootMenuNode);
        
        for (MenuItemBase tab: tabs) {
            tab.accept(producer);
        }
        
        contentWidget.doLayout();
        // initializeHistory has just made the token non-empty, so on a fresh page this selects the
        // tab named DEFAULT_TOKEN, the name given to the home item in listComponentTabs.
        contentWidget.setActiveTab(History.getToken());
        
        headerWidget.setCurrentUser(getSecurity().getUsername());
        headerWidget.setLogoutButtonVisible(true);
        // Index 0 puts the header above the content container. showLoginPage removes the header
        // from its parent, so each login inserts it only once.
        mainContainer.insert(headerWidget, 0);
        mainContainer.setCellHorizontalAlignment(headerWidget, HasHorizontalAlignment.ALIGN_LEFT);
        contentContainer.setWidget(contentWidget);
        
        // The content has changed from the login form to the tab panel, so the height is measured
        // again.
        resizeContentContainer();
    }
    
    /**
     * Initialize history token.
     * This allows the user to use the browser's navigation buttons
     * to move from tab to tab.
     */
    private void initializeHistory() {
        String currentToken = History.getToken();
        if ( currentToken == null || currentToken.length() == 0) {
            currentToken = DEFAULT_TOKEN;
        }
        
        // With the flag false no ValueChangeEvent fires, so setting the initial token does not
        // re-enter handleHistoryValueChange.
        History.newItem(currentToken, false);
    }
    
    /**
     * Lists all the tabs that will be displayed in the main panel.
     * This will query every component's "listTabs()" override, and sort the tabs
     * so that menu item proxies come after the other items.
     * 
     * @return List of menu items for the tabs.
     */
    private List<MenuItemBase> listComponentTabs() {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        
        // The home tab is added first and is named DEFAULT_TOKEN, so an empty or default history
        // token selects it.
        WidgetMenuItem homeMenuItem = new WidgetMenuItem(DEFAULT_TOKEN, buildHomeWidgetFactory());
        tabs.add(homeMenuItem);
        
        for (Component component : getComponents()) {
            tabs.addAll(component.listTabs(getSecurity()));
        }
        
        // Proxies are sorted after the other items because visit(MenuItemProxy) reuses a menu node
        // of the same name when one exists. A group item must add that node before a proxy can
        // merge its items into it. Collections.sort is stable, so within each kind the home tab
        // and the component order are kept.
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
     * Builds the portlet factory for the home panel (the "Home" tab).
     * This factory will display all the portlets from each component.
     * 
     * @return Home panel factory object.
     */
    private HomeTabPanelFactory buildHomeWidgetFactory() {
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
        for (Component component : getComponents()) {
            List<PortletFactory> componentPortletFactories = component.listPortlets(getSecurity());
            // Components that return a null portlet list contribute no portlets.
            if (componentPortletFactories != null) {
                portletFactories.addAll(componentPortletFactories);
            }
        }
        
        return new HomeTabPanelFactory(portletFactories);
    }
    
    // ---------------------------------------------------
    // Handlers for errors reported by the server.
    // ---------------------------------------------------
    
    /**
     * Handler for {@link UserNotLoggedInException}.
     * When this exception is thrown from the server side, the
     * login page is shown.
     */
    private void handleUserNotAuthenticatedError() {
        // Repeated session errors, for example from several pending calls, would otherwise reset
        // the form being filled in and destroy the components again.
        if (!isLoginPageShowing()) {
            showLoginPage();
        }
    }
    
    /**
     * Handler for {@link InsufficientRolesException}.
     * When this exception is thrown from the server side,
     * a popup is displayed to notify the user that he is
     * not allowed to perform that call.
     */
    private void handleUserNotAuthorizedError() {
        Window.alert(messages.notAuthorizedErrorMessage());
    }
    
    // ---------------------------------------------------
    // Event Handlers
    // ---------------------------------------------------
    
    /**
     * Performs the login action from the login form.
     * This call goes to the server and shows the appropriate
     * result back to the user, for success or failure.
     * <p />
     * See {@link #handleLoginSuccess(LoginEvent, List)} and
     * {@link #handleLoginFailure(LoginEvent, Throwable)} for what
     * is displayed and performed.
     * 
     * @param event The login event object
     */
    private void performLoginAction(final LoginEvent event) {
        String userName = event.getUserName();
        String password = event.getPassword();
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
     * Handler for the login attempt that was successful.
     * Sets up all the data objects for the user and then
     * builds the application contents.
     * 
     * @param event The login event, supplying the user name.
     * @param roles List of user's roles
     */
    private void handleLoginSuccess(final LoginEvent event, final List<String> roles) {
        buildApplicationForUser(event.getUserName(), roles);
    }
    
    /**
     * Handler for the login attempt that failed. The message shown
     * is one of:
     * <ul>
     * <li>Invalid username or password</li>
     * <li>Invalid license</li>
     * </ul>
     * 
     * @param event Unused.
     * @param error Unused.
     */
    private void handleLoginFailure(final LoginEvent event, Throwable error) {
        List<String> errorMessages = new ArrayList<String>();
        // The license flag comes from getProductInfo, so the message depends on it and not on the
        // error the login call returned.
        if (!isApplicationLicensed()) {
            errorMessages.add(messages.licenseExpired());
        }
        else {
            errorMessages.add("Invalid username/password");
        }
        loginForm.showErrorMessages(errorMessages);
        
        loginForm.setFocus();
    }
    
    /**
     * Handler for the logout attempt.
     * 
     * @param event Logout event from the header widget.
     */
    private void performLogoutAction(final HeaderWidget.Event event) {
        // A handler that cancels the BeforeContentChangeEvent for the current content stops the
        // logout before any server call is made.
        if (cancelContentChange()) {
            return;
        }
        
        loginService.logout(new AsyncCallback<Void>() {
            public void onFailure(Throwable caught) {
                handleLogoutFailure(caught);
            }
            
            public void onSuccess(Void result) {
                handleLogoutSuccess();
            }
        });
    }
    
    /**
     * Handler for the logout attempt that succeeded.
     * <p />
     * Shows a popup indicating a successful logout, tries to close
     * the window, clears the history token and shows the login page.
     */
    private void handleLogoutSuccess() {
        // The alert is shown before the attempt to close the window, so the user sees it even if
        // the window closes.
        Window.alert("Logged out successfully.\n For security reasons, please close this window if it did not close automatically.");
        closeWindow();
        // Clears the token without firing a history change, so the next login starts again from
        // DEFAULT_TOKEN.
        History.newItem(null, false);
        showLoginPage();
    }
    
    private void handleLogoutFailure(Throwable error) {
        Window.alert("Logout failed. Reason: " + error.getMessage());
    }
    
    /**
     * Reopening the current window into itself before close() is a common way to get browsers that
     * only let scripts close windows they opened to close this one.
     */
    public native static void closeWindow() /*-{
        $wnd.open('', '_self', '');
        $wnd.close();
    }-*/;
    
    /**
     * Fires an event to show the about information dialog.
     * 
     * @param event Unused.
     */
    private void performShowAboutAction(final HeaderWidget.Event event) {
        fireEvent(new ShowAboutEvent(this));
    }
    
    /**
     * Fires an event to show the User's Guide.
     * 
     * @param event Unused.
     */
    private void performShowGuideAction(final HeaderWidget.Event event) {
        fireEvent(new ShowUserGuideEvent(this));
    }
    
    /**
     * Handler invoked when a component/portlet changes its anchor value.
     * This simply sets the GWT history to the new token value without
     * firing a history change event.
     * 
     * @param anchor New anchor (history token)
     */
    private void handleComponentAnchorChange(String anchor) {
        // Passing false records the token for the back and forward buttons without firing a
        // ValueChangeEvent, so a tab change made by a component does not loop back through
        // handleHistoryValueChange.
        History.newItem(anchor, false);
    }
    
    /**
     * Handler for the event invoked by GWT when the history element changes.
     * This is generally the result of clicking the back or forward buttons
     * in the web browser.
     * <p />
     * If the event was flagged to be ignored, it is skipped. If the current
     * content cancels the change, the history is moved back. Otherwise, the
     * active tab is set to the name specified in <code>event</code>. If an
     * empty value exists, then we set that name to be {@link #DEFAULT_TOKEN},
     * which will be the "Home" tab.
     * 
     * @param event The GWT value change event object which holds the tab name.
     */
    private void handleHistoryValueChange(ValueChangeEvent<String> event) {
        if (ignoreHistoryEvent) {
            ignoreHistoryEvent = false;
            return;
        }
        
        if (cancelContentChange()) {
            // History.back() raises another value change event, so this flag makes that event skip
            // both the veto check and the tab switch. Without it the reverted token would be
            // vetoed again and the history would keep stepping back.
            ignoreHistoryEvent = true;
            History.back();
            return;
        }
        
        String anchor = event.getValue();
        // An empty or all-blank token selects the home tab.
        if (anchor == null || anchor.trim().length() == 0) {
            anchor = DEFAULT_TOKEN;
        }
        
        // No content widget exists while the login page is showing, so history changes then only
        // pass the veto check.
        if (contentWidget != null) {
            contentWidget.setActiveTab(anchor);
        }
    }
    
    private void handleMenuItemSelected(MenuItemSelectionEvent event) {
        // A veto from the current content cancels the selection, so the tab panel keeps the
        // current content.
        if (cancelContentChange()) {
            event.cancel();
        }
    }
    
    /**
     * Fires a before-content-change event for the current content widget.
     * 
     * @return True if a handler canceled the change.
     */
    private boolean cancelContentChange() {
        // Without a content widget there is nothing to veto, so no event is fired and false is
        // returned.
        Widget content = contentWidget != null ? contentWidget.getContentWidget() : null;
        if (content != null) {
            BeforeContentChangeEvent event = new BeforeContentChangeEvent(content);
            
            fireEvent(event);
            return event.isCanceled();
        }
        
        return false;
    }
    
    /**
     * Resizes the content container that contains our components.
     * <p>
     * First, the content container's size is temporarily set to blank.
     * Then, the {@link #resizeCommand} object is scheduled for execution.
     * See {@link #handleResizeContentContainer()} for more details.
     * </p>
     */
    private void resizeContentContainer() {
        // Set container to being blank, so we can get correct height for all.
        contentContainer.setSize("", "");
        // Deferred so that it runs after the browser has laid out the new content and offset
        // heights are current.
        Scheduler.get().scheduleDeferred(resizeCommand);
    }
    
    /**
     * This method is invoked at the end of the event loop after this
     * widget's content container's size has been set to blank.
     * <p />
     * If the body's offset height is smaller than the window's client
     * height, the content container is stretched out to fill the remaining
     * space on the page.
     */
    private void handleResizeContentContainer() {
        // The deferred command can run after this widget or its container has been detached, and
        // then there is nothing to measure.
        if (contentContainer.isAttached()) {
            int clientHeight = Window.getClientHeight();
            int bodyHeight = RootPanel.get().getOffsetHeight();
            // Example: client height 800 and body height 700 give a difference of 100. A container
            // 500 tall then becomes 600px. If the body is already taller than the window, the
            // container keeps its natural height.
            int difference = clientHeight - bodyHeight;
            if (difference > 0) {
                int containerHeight = contentContainer.getOffsetHeight() + difference;
                contentContainer.setHeight(containerHeight + "px");
            }
        }
    }
    
    
    /**
     * One handler object is registered with the header, the login form, the tab panel, History and
     * Window. Each callback delegates to a method of the outer class.
     */
    private class ApplicationEventHandler implements HeaderWidget.EventHandler,
            LoginHandler, TreeTabPanel.AnchorChangeListener, TreeTabPanel.Listener, ValueChangeHandler<String>, ResizeHandler, MenuItemSelectionHandler {
        
        public void onAboutButtonClick(final HeaderWidget.Event event) {
            performShowAboutAction(event);
        }
        
        public void onUserGuideButtonClick(final HeaderWidget.Event event) {
            performShowGuideAction(event);
        }
    
        public void onLogoutButtonClick(final HeaderWidget.Event event) {
            performLogoutAction(event);
        }
    
        public void onLogin(LoginEvent event) {
            performLoginAction(event); 
        }
        
        public void anchorChanged(String anchor) {
            handleComponentAnchorChange(anchor);
        }
        
        public void tabChanged(final TreeTabPanel.TabNode tabNode) {
            // A tab switch records the tab's token in the history without firing a history change.
            handleComponentAnchorChange(tabNode.getToken());
        }
        
        public void onValueChange(ValueChangeEvent<String> event) {
            handleHistoryValueChange(event);
        }
        
        public void onResize(ResizeEvent event) {
            resizeContentContainer();
        }
        
        public void onMenuItemSelected(MenuItemSelectionEvent event) {
            handleMenuItemSelected(event);
        }
    }
    
    /**
     * Visitor that turns menu items into nodes under one menu node. Groups and proxies recurse
     * with a new producer for their child node.
     */
    private final class TreeTabPanelNodeProducer implements MenuItemBase.Visitor {
        private final TreeTabPanel.MenuNode menuNode;
        
        /**
         * Reads the menu item's listener at each call rather than once, so the listener in effect
         * when the tab reports an anchor change is the one used.
         */
        private final class ForwardingAnchorChangeListener implements TreeTabPanel.AnchorChangeListener {
            private final WidgetMenuItem menuitem;
            
            private ForwardingAnchorChangeListener(WidgetMenuItem panel) {
                menuitem = panel;
            }
            
            public void anchorChanged(String anchor) {
                menuitem.getAnchorChangeListener().anchorChanged(anchor);
            }
        }
        private TreeTabPanelNodeProducer(TreeTabPanel.MenuNode menuNode) {
            this.menuNode = menuNode;
        }

        
        public void visit(WidgetMenuItem menuitem) {
            final TreeTabPanel.TabNode tabNode = menuNode.addTabNode(menuitem.getName(), menuitem.getDisplayName(), menuitem.getWidgetFactory(),
                    new ForwardingAnchorChangeListener(menuitem));
            
            // This links the reverse direction: anchor changes the menu item reports are forwarded
            // to its tab node.
            menuitem.setReverseAnchorChangeListener(new WidgetMenuItem.AnchorChangeListener() {
                public void anchorChanged(String anchor) {
                    tabNode.getReverseAnchorChangeListener().anchorChanged(anchor);
                }
            });
        }
        public void visit(GroupMenuItem menu) {
            TreeTabPanel.MenuNode subMenuNode = menuNode.addMenuNode(menu.getName(), menu.getDisplayName());
            for (final MenuItemBase menuitem : menu.getSubPanels()) {
                menuitem.accept(new TreeTabPanelNodeProducer(subMenuNode));
            }
        }
        public void visit(ActionMenuItem action) {
            menuNode.addActionNode(action.getName(), action.getDisplayName(), action.getRunnable());
        }
        public void visit(MenuItemProxy proxy) {
            // A proxy merges its items into an existing menu node of the same name, and creates
            // that node only when none exists yet.
            TreeTabPanel.MenuNode node = menuNode.getMenuNode(proxy.getName());
            if (node == null) {
                node = menuNode.addMenuNode(proxy.getName(), proxy.getDisplayName());
            }
            
            for (MenuItemBase item : proxy.getItems()) {
                item.accept(new TreeTabPanelNodeProducer(node));
            }
        }
    }
}
