package com.sysavio.neptune.ui.local.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.UrlBuilder;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataService;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataServiceAsync;
import com.sysavio.neptune.ui.framework.client.Credentials;
import com.sysavio.neptune.ui.framework.client.EnvironmentInfoProviderService;
import com.sysavio.neptune.ui.framework.client.EnvironmentInfoProviderServiceAsync;
import com.sysavio.neptune.ui.framework.client.LoginUiService;
import com.sysavio.neptune.ui.framework.client.LoginUiServiceAsync;
import com.sysavio.neptune.ui.framework.client.ProductInfoProviderService;
import com.sysavio.neptune.ui.framework.client.ProductInfoProviderServiceAsync;
import com.sysavio.neptune.ui.framework.client.ServerInfo;
import com.sysavio.neptune.ui.framework.client.ServerInfoProviderService;
import com.sysavio.neptune.ui.framework.client.ServerInfoProviderServiceAsync;
import com.sysavio.neptune.ui.framework.client.UIProductInfo;
import com.sysavio.neptune.ui.framework.client.application.ApplicationMessages;
import com.sysavio.neptune.ui.framework.client.application.HeaderWidget;
import com.sysavio.neptune.ui.framework.client.application.LoginEvent;
import com.sysavio.neptune.ui.framework.client.application.LoginForm;
import com.sysavio.neptune.ui.framework.client.application.LoginHandler;
import com.sysavio.neptune.ui.framework.client.application.MenuItemSelectionEvent;
import com.sysavio.neptune.ui.framework.client.application.MenuItemSelectionHandler;
import com.sysavio.neptune.ui.framework.client.application.TreeTabPanel;
import com.sysavio.neptune.ui.framework.client.impl.EventManager;
import com.sysavio.neptune.ui.framework.client.impl.NeptuneSecurityImpl;
import com.sysavio.neptune.ui.framework.client.impl.ServiceLoaderImpl;
import com.sysavio.neptune.ui.local.client.application.PortalPageFactory;
import com.sysavio.neptune.ui.portalpage.client.NeptunePortletConfig;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeEvent;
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
import com.sysavio.neptune.widgettoolkit.client.widget.composite.IFrameView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NeptuneApplicationImpl extends NeptuneApplication {
    private static final String DEFAULT_TOKEN = "Home";
    /** Style name for the application container */
    private static final String STYLE_NAME = "nfw-Application";
    /** Style name for the content container */
    private static final String STYLE_CONTENT_CONTAINER = "nfw-Application-content";

    /**
     * Service that provides an interface to the server side methods used to perform
     * authentication and authorization.
     */
    private LoginUiServiceAsync loginService;
    /** Service that provides configuration properties */
    private ServerInfoProviderServiceAsync serverInfoProviderService;
    /** Service that provides information about the system */
    private ProductInfoProviderServiceAsync productInfoProviderService;
    /** Service that provides the name of the environment */
    private EnvironmentInfoProviderServiceAsync environmentInfoProviderService;
    /** service that retrieves component registration data */
    private ComponentRegistrationDataServiceAsync componentRegistrationDataService;
    /** Display token indexed messages for use in the application */
    private ApplicationMessages messages;
    /**
     * Private event handler that handles events for the header & content panels
     * of the application.
     */
    private ApplicationEventHandler eventHandler;
    /** Command that is used to resize the Content Container */
    private Command resizeCommand;
    /**
     * Handler that is registered with the Window to track Window resize events
     * to trigger resize of the Content Container.
     */
    private HandlerRegistration windowResizeRegistration;
    /**
     * Handler that is registered with the History Manager to process changes in
     * the history context such as bookmark clicks or browser back button clicks.
     */
    private HandlerRegistration historyChangeRegistration;
    /** Window message handler function registered by addEventListener */
    private JavaScriptObject messageHandler;
    /** Flag used temporarily view change event triggered by calling History.back() */
    private boolean ignoreHistoryEvent = false;
    /** Primary container that fills the inner body */
    private VerticalContainer mainContainer;
    /**
     * Container that fills the client area below the header & status
     * widget/panel. This may contain either the login panel or the menu.
     */
    private SimpleContainer contentContainer;
    /** Top-level header widget */
    private HeaderWidget headerWidget;
    /** Widget that contains the login form */
    private LoginForm loginForm;
    /** Menu and content panel shown once the user is logged in */
    private TreeTabPanel contentWidget;
    /** the tabs that the components define */
    private List<MenuItemBase> tabs;
    private TreeTabPanelNodeProducer producer;
    private PortalPageFactory homeWidgetFactory= null;
    /** The list of available local (i.e. runs in browser) portlets configurations */
    private List<PortletConfig> availableLocalPortlets;
    /** The list of available remote (i.e. runs on server) portlets configurations */
    private List<PortletConfig> availableRemotePortlets;
    
    /**
     * Constructor which initializes services that manage data structures used
     * throughout application.
     */
    public NeptuneApplicationImpl() {
        initializeServices();
        initializeErrorHandlers();
        
        initializeWidgets();
    }

    /**
     * Initializes services that manage data structures used throughout application.
     */
    private void initializeServices() {
        this.loginService = GWT.create(LoginUiService.class);
        this.serverInfoProviderService = GWT.create(ServerInfoProviderService.class);
        this.productInfoProviderService = GWT.create(ProductInfoProviderService.class);
        this.environmentInfoProviderService = GWT.create(EnvironmentInfoProviderService.class);
        componentRegistrationDataService = GWT.create(ComponentRegistrationDataService.class);
        this.messages = GWT.create(ApplicationMessages.class);
        this.resizeCommand = new Command() {
            public void execute() {
                handleResizeContentContainer();
            }
        };
    }

    /**
     * Register error handlers for particular exceptions.
     */
    private void initializeErrorHandlers() {
        registerErrorHandler(UserNotLoggedInException.class, new Runnable() {
            @Override
            public void run() {
                handleUserNotAuthenticatedError();
            }});
        
        registerErrorHandler(InsufficientRolesException.class, new Runnable() {
            @Override
            public void run() {
                handleUserNotAuthorizedError();
            }});
        
    }

    /**
     * Initializes widgets that will only be updated or removed from display, but
     * should not be recreated.
     */
    private void initializeWidgets() {
        this.eventHandler = new ApplicationEventHandler();
        
        this.mainContainer = new VerticalContainer();
        this.mainContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        this.mainContainer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        this.mainContainer.setStylePrimaryName(STYLE_NAME);
        getApplicationContainer().setWidget(mainContainer);

        this.contentContainer = new SimpleContainer();
        this.contentContainer.setStylePrimaryName(STYLE_CONTENT_CONTAINER);
        this.mainContainer.add(contentContainer);

        this.loginForm = new LoginForm();
        this.loginForm.addLoginHandler(eventHandler);

        this.headerWidget = new HeaderWidget();
        this.headerWidget.addEventHandler(eventHandler);
        this.headerWidget.setLogoutButtonVisible(false);

    }

    public TreeTabPanel getContentWidget() {
        return contentWidget;
    }
    
    public PortalPageFactory getHomeWidgetFactory(){
    	return homeWidgetFactory;
    }

    public void hideMenu(){
    	if (contentWidget!=null){
    		contentWidget.hideMenu();
    	}
    }
    
    @Override
    protected void onLoad() {
        super.onLoad();
        this.windowResizeRegistration = Window.addResizeHandler(eventHandler);
        this.historyChangeRegistration = History.addValueChangeHandler(eventHandler);
        // Resize to size when loaded
        resizeContentContainer();
        addEventListener(this);
    }

    @Override
    protected void onUnload() {
        this.windowResizeRegistration.removeHandler();
        this.windowResizeRegistration = null;
        this.historyChangeRegistration.removeHandler();
        this.historyChangeRegistration = null;
        removeEventListener();
        super.onUnload();
    }

    protected void initializeApplication(final AsyncCallback<Void> callback) {
        // Application Properties loaded via remote service call that will be used to build
        // application widgets and initialize application messages.
        this.productInfoProviderService.getProductInfo(new NeptuneAsyncCallback<UIProductInfo>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Get Application properties failed
                // Pass failure to initialize callback
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UIProductInfo result) {
                // Build application widgets
                buildWidget(result);
                // Notify callback that initialization successful
                callback.onSuccess(null);
            }
        });
    }

    private void buildWidget(UIProductInfo info) {
        // Build main application widgets
        // Set application metadata from properties loaded from remote service

        setApplicationSubtitle(info.getProductSubTitle());
        setApplicationTitle(info.getProductTitle());
        setApplicationVersion(info.getProductVersion());
        setApplicationLicensed(info.isLicenseValid());
        // Initialize the widget displaying the server time.
        String serverTimeDisplayPattern = info.getServerTimeDisplayPattern();

        // Initialize the components that rely upon our
        // application's metadata
        this.loginForm.setApplicationTitle(getApplicationTitle());
        this.loginForm.setApplicationVersion(getApplicationVersion());
        this.loginForm.setApplicationLicensed(isApplicationLicensed());

        this.headerWidget.setApplicationTitle(getApplicationTitle());
        this.headerWidget.setApplicationSubtitle(getApplicationSubtitle());
        this.headerWidget.setServerTimeDisplayPattern(serverTimeDisplayPattern);
        this.environmentInfoProviderService.getEnvironmentNameText(new NeptuneAsyncCallback<String>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // The header shows no environment name.
            }

            @Override
            public void onNeptuneSuccess(String environmentName) {
                headerWidget.setEnvironmentName(environmentName);
            }
        });

        getCurrentUserCredentials();
    }

    @Override
    protected void destroyApplication() {
        clearApplicationState();
        super.destroyApplication();
    }

    private void getCurrentUserCredentials() {
        loginService.getCredentials(new AsyncCallback<Credentials>() {
            @Override
            public void onFailure(Throwable caught) {
                handleGetCredentialsFailure(caught);
            }

            @Override
            public void onSuccess(Credentials result) {
                handleGetCredentialsSuccess(result);
            }
        });
    }

    /**
     * Handle getCredentials failure to authenticate
     * @param error
     */
    private void handleGetCredentialsFailure(Throwable error) {
        // Login failure. Show login screen
        showLoginPage();
    }

    private void handleGetCredentialsSuccess(Credentials c) {
        // User credentials are valid.
        // Build the application for the authenticated user.

        buildApplicationForUser(c.getUsername(), c.getRoles());
    }

    private void showLoginPage() {
        prepareToShwoLoginPage();
        // Show the login screen
        loginForm.reset();
        contentContainer.setWidget(loginForm);
        resizeContentContainer();
    }

    /**
     * Clears the application state and resets the header before the login
     * page is shown.
     */
    private void prepareToShwoLoginPage() {
        clearApplicationState();
        if (homeWidgetFactory!=null){
        	homeWidgetFactory.clearPortal();
        }
        // Reset the header widget's user name and logged in status
        headerWidget.clearCurrentUser();
        headerWidget.setLogoutButtonVisible(false);
        headerWidget.removeFromParent();
    }

    /**
     * Destroy the existing components and clear the application state such as
     * security and the service loader.
     */
    private void clearApplicationState() {
        setSecurity(null);
        setComponentProperties(null);
        setEventRegistry(null);
        setEventSink(null);
        setServiceLoader(null);
        
        contentWidget = null;
        // Destroy previous components
        for (Component component : getComponents()) {
            try {
                component.destroy();
            } catch (Exception e) {
                GWT.log(("Failure when destroying component: " + component.getClass().getName()), e);
            }
        }
    }

    private boolean isLoginPageShowing() {
        return this.contentContainer.equals(loginForm.getParent());
    }

    private void buildApplicationForUser(String userName, List<String> roles) {
        // Create user security description member
        setSecurity(new NeptuneSecurityImpl(userName, roles));

        // get server configuration properties
        serverInfoProviderService.getInfo(new AsyncCallback<ServerInfo>() {
            @Override
            public void onFailure(Throwable caught) {
                handleGetInfoFailure(caught);
            }

            @Override
            public void onSuccess(ServerInfo result) {
                handleGetInfoSuccess(result);
            }
        });
    }

    private void handleGetInfoFailure(Throwable error) {
        showLoginPage(); // go back to the login page
        Window.alert(error.getLocalizedMessage());
        loginForm.setFocus();
    }

    private void handleGetInfoSuccess(ServerInfo serverInfo) {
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

    private void buildApplicationContents(ServerInfo serverInfo) {
        setComponentProperties(serverInfo.getInfoMap());
        EventManager eventManager = new EventManager();
        setEventRegistry(eventManager);
        setEventSink(eventManager);
        setServiceLoader(new ServiceLoaderImpl(getComponents()));

        availableLocalPortlets = new ArrayList<>();
        for (Component c : getComponents()) {
            c.init(getEventRegistry(), getEventSink(), getServiceLoader(), getComponentProperties());
            List<PortletFactory> portletFactories = c.listPortlets(getSecurity());
            if (portletFactories!=null){
	            for (PortletFactory pf : portletFactories) {
	                availableLocalPortlets.add(new NeptunePortletConfig(pf));
	            }
            }
        }

        contentWidget = new TreeTabPanel(eventHandler);
        contentWidget.addListener(eventHandler);
        contentWidget.addMenuItemSelectionHandler(eventHandler);

        initializeHistory();

        headerWidget.setCurrentUser(getSecurity().getUsername());
        headerWidget.setLogoutButtonVisible(true);
        headerWidget.updateHeaderStatus();
        mainContainer.insert(headerWidget, 0);
        mainContainer.setCellHorizontalAlignment(headerWidget, HasHorizontalAlignment.ALIGN_LEFT);
        buildMenuAndPortlets();
    }

    private void buildMenuAndPortlets() {
        componentRegistrationDataService.getComponentsPortlets(new AsyncCallback<List<PortletConfig>>() {

            @Override
            public void onFailure(Throwable caught) {
                availableRemotePortlets = new ArrayList<>();
                buildMenuAndPortletsPart2();
            }

            @Override
            public void onSuccess(List<PortletConfig> remotePortletList) {
                availableRemotePortlets = remotePortletList;
                buildMenuAndPortletsPart2();
            }});
    }

	private void buildMenuAndPortletsPart2() {
        initMenu();
        componentRegistrationDataService.getComponentsTabMenu(new AsyncCallback<List<MenuItemBase>>() {

            @Override
            public void onFailure(Throwable caught) {
                setContent();
            }

            @Override
            public void onSuccess(List<MenuItemBase> tabList) {
                buildComponentsMenu(tabList);
                setContent();
            }

        });
    }

    private void initializeHistory() {
        // Get starting current token from window URL
        String currentToken = History.getToken();
        // Set initial token to 'Home' if current window token is empty, 
        // otherwise select the tab that matches the current token.
        if (currentToken == null || currentToken.length() == 0) {
            currentToken = DEFAULT_TOKEN;
        }
        // Record the current token in the history without firing an event.
        History.newItem(currentToken, false);
    }

    private void buildComponentsMenu(List<MenuItemBase> tabList) {
        for (final MenuItemBase tab : tabList) {
            tab.accept(producer);
        }
        this.tabs.addAll(tabList);

        // sort the list so that menu item proxies come last.
        Collections.sort(tabs, new Comparator<MenuItemBase>() {

            @Override
            public int compare(MenuItemBase o1, MenuItemBase o2) {
                int ret = 0;
                if ((o1 instanceof MenuItemProxy) && !(o2 instanceof MenuItemProxy)) {
                    ret = 1;
                } else if (!(o1 instanceof MenuItemProxy) && (o2 instanceof MenuItemProxy)) {
                    ret = -1;
                }
                return ret;
            }
        });
    }

    private void setContent() {
        contentWidget.doLayout();
        contentWidget.setActiveTab(History.getToken());
        contentContainer.setWidget(contentWidget);
        resizeContentContainer();
    }

    private void initMenu() {
        this.tabs = new ArrayList<>();
        homeWidgetFactory=buildHomeWidgetFactory();
        WidgetMenuItem homeMenuItem = new WidgetMenuItem("Home", homeWidgetFactory);
        tabs.add(homeMenuItem);
        // collect all of the tabs from all of the components and put them
        // into a single collection
        for (Component c : getComponents()) {
            tabs.addAll(c.listTabs(getSecurity()));
        }
        contentWidget.resetRootMenu();
        TreeTabPanel.MenuNode rootMenuNode = contentWidget.getRootMenu();
        producer = new TreeTabPanelNodeProducer(rootMenuNode);
        for (MenuItemBase tab : tabs) {
            tab.accept(producer);
        }
    }

    private PortalPageFactory buildHomeWidgetFactory() {
        List<PortletConfig> availablePortlets = new ArrayList<>();
        availablePortlets.addAll(availableLocalPortlets);
        availablePortlets.addAll(availableRemotePortlets);
        return new PortalPageFactory(availablePortlets);
    }

    private WidgetMenuItem buildFrameMenuItem(String name, String url) {
        IFrameView frame = new IFrameView(url);
        LazyViewWidgetFactory factory = new LazyViewWidgetFactory(frame);
        WidgetMenuItem menuItem = new WidgetMenuItem(name, factory, factory.getAnchorChangeListener());
        factory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
        return menuItem;
    }

    /**
     * Handle errors for authentication failures
     */
    private void handleUserNotAuthenticatedError() {
        if (!isLoginPageShowing()) {
            showLoginPage();
        }
    }

    /**
     * Handle errors for authorization failures
     */
    private void handleUserNotAuthorizedError() {
        Window.alert(messages.notAuthorizedErrorMessage());
    }

    /**
     * Send the user name and password from the login form to the login service.
     * 
     * @param event
     *        Login Event triggered by pressing the login button in the
     *        login form
     */
    private void performLoginAction(final LoginEvent event) {
        final String userName = event.getUserName();
        final String password = event.getPassword();

        loginService.login(userName, password, new AsyncCallback<List<String>>() {
            @Override
            public void onFailure(Throwable caught) {
                handleLoginFailure(event, caught);
            }

            @Override
            public void onSuccess(List<String> result) {
                handleLoginSuccess(event, result);
            }
        });
    }

    /**
     * Apply the security rules and provide the user with the appropriate menu
     * available for the user's roles.
     * 
     * @param event
     *        Login Event triggered by pressing the login button in the
     *        login form
     * @param roles
     */
    private void handleLoginSuccess(final LoginEvent event, final List<String> roles) {
        buildApplicationForUser(event.getUserName(), roles);
    }

    private void handleLoginFailure(LoginEvent event, Throwable t) {
        List<String> errorMessages = new ArrayList<>();
        if (!isApplicationLicensed()) {
            errorMessages.add(messages.licenseExpired());
        } else {
            errorMessages.add("Invalid username/password");
        }
        this.loginForm.showErrorMessages(errorMessages);
        this.loginForm.setFocus();
    }

    /**
     * If logout is has no user defined defined cancel, then log out and go to
     * public Neptune page
     * 
     * @param event
     *        Logout event triggered by pressing the logout button on
     *        the application header
     */
    private void performLogoutAction(final HeaderWidget.Event event) {
        if (cancelContentChange()) {
            return;
        }
        loginService.logout(new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                handleLogoutFailure(caught);
            }

            @Override
            public void onSuccess(Void result) {
                handleLogoutSuccess();

                // window.close() won't work if not opened by a script
                // route to the login portal page to stop the backgrounding timer
                
                UrlBuilder url = Window.Location.createUrlBuilder();
                url.setPath("portal");
                url.setParameter("logoutsrc", "logoutbutton");
                String newUrl = url.buildString();
                Window.Location.replace(newUrl);
            }
        });
    }

    private void handleLogoutSuccess() {
        Window.alert("Logged off successfully.\n For security reasons, please close this window if it did not close automatically.");
        History.newItem(null, false);
        prepareToShwoLoginPage();
    }

    private void handleLogoutFailure(Throwable error) {
        if (error instanceof StatusCodeException) {
            StatusCodeException statusCodeException = (StatusCodeException)error;
            int statusCode = statusCodeException.getStatusCode();
            if (statusCode == 302 || statusCode == 404 || statusCode == 503 || statusCode == 500) {
                handleLogoutSuccess();
                return;
            }
        }
        Window.alert("Logoff failed. Reason: " + error.getMessage());
    }
    
    /**
     * Close the window if possible. If that's not possible we alert the user
     */	
	public static native void closeWindow() /*-{
	    try
	    {
	        self.close();
	    }
	    catch (error)
	    {
	        try
	        {
	            var Win = window.open(self.location,'_self');
	            Win.close();
	        }
	        catch (error)
	        {
	             window.alert("please close the browser window manually");
	        }	    
	    }
	  
	}-*/;

    private void performShowAboutAction(final HeaderWidget.Event event) {
        fireEvent(new ShowAboutEvent(this));
    }

    private void performShowGuideAction(final HeaderWidget.Event event) {
        fireEvent(new ShowUserGuideEvent(this));
    }

    private void handleComponentAnchorChange(String anchor) {
        History.newItem(anchor, false);
    }

    /**
     * Change the active view
     * @param event
     */
    private void handleHistoryValueChange(ValueChangeEvent<String> event) {
        if (ignoreHistoryEvent) {
            ignoreHistoryEvent = false;
            return;
        }
        if (cancelContentChange()) {
            ignoreHistoryEvent = true;
            History.back();
            return;
        }
        String anchor = event.getValue();
        if (anchor == null || anchor.trim().length() == 0) {
            anchor = DEFAULT_TOKEN;
        }
        if (contentWidget != null) {
            contentWidget.setActiveTab(anchor);
        }
    }

    private void handleMenuItemSelected(MenuItemSelectionEvent event) {
        if (cancelContentChange()) {
            event.cancel();
        }
    }

    private boolean cancelContentChange() {
        Widget content = contentWidget != null
                ? contentWidget.getContentWidget()
                : null;
        if (content != null){
            BeforeContentChangeEvent event = new BeforeContentChangeEvent(content);
            fireEvent(event);
            return event.isCanceled();
        }
        return false;
    }

    private void handleMessage(String msg) {
        String anchor = History.getToken();
        if (anchor != null && anchor.isEmpty() == false) {
            boolean useURL = false;
            String url = "";
            if (msg.startsWith("URLChange")) {
                useURL = true;
                url = msg.substring("URLChange".length());
            } else if (msg.startsWith("AnchorChange")) {
                // The rest of the message holds newline separated parts: the
                // anchor part to replace, its replacement, and optionally a URL
                // to use when the changed anchor is not a known menu token.
                msg = msg.substring("AnchorChange".length());
                String msgBits[] = msg.split("\n");
                String replace = "";
                String replaceWith = msg;
                if (msgBits.length > 1) {
                    replace = msgBits[0];
                    replaceWith = msgBits[1];
                }
                if (!anchor.contains(replace)) {
                    if (anchor.contains(replaceWith)) {
                        return;
                    }
                }
                int replaceIndex = anchor.indexOf(replace);
                String chgAnchor;
                if (replaceIndex >= 0) {
                    chgAnchor = anchor.substring(0, replaceIndex) + replaceWith;
                } else {
                    chgAnchor = anchor + "." + replaceWith;
                }
                if (chgAnchor != anchor) {
                    if (contentWidget != null && contentWidget.hasMenuToken(chgAnchor)) {
                        updateAnchor(chgAnchor, true, false);
                    } else if (msgBits.length > 2) {
                        useURL = true;
                        url = msgBits[2];
                    }
                }
            }
            // If the URL is not in the current anchor or differs from it,
            // switch to the Home anchor carrying the new URL.
            if (useURL) {
                String urlParam = ".URL=" + url;
                int index = anchor.indexOf(".URL=");
                String prevUrl = "";
                boolean pageChange = false;
                if (index >= 0) {
                    prevUrl = anchor.substring(index + ".URL=".length());
                    pageChange = !url.equals(contentWidget.getCurrentURL());
                }
                if (index < 0 || (!url.equals(prevUrl))) {
                    updateAnchor("Home" + urlParam, pageChange, true);
                }
            }
        }
    }

    /**
     * Update the display to the proper menu and change URL, if it is a url.
     * @param anchor
     *        The anchor whose changing to, used to set the display
     * @param pageChange
     *        If anchor changed since last time a url was used.
     *        If it did not change, use replace location instead to
     *        update anchors. If it did change use History.newItem as
     *        it allows the browser back button to work.
     * @param useURL
     *        If URL is being used currently (vs menu)
     */
    private void updateAnchor(String anchor, boolean pageChange, boolean useURL) {
        if (!pageChange || (useURL && Window.Navigator.getUserAgent().toUpperCase().contains("MSIE"))) {
            // Use method such that does not add to history, but will make sure
            // anchor is correct afterwards
            String newURL = Window.Location.createUrlBuilder().setHash(anchor).buildString();
            Window.Location.replace(newURL);
        } else {
            boolean issueEvent = History.getToken().equals(DEFAULT_TOKEN);
            History.newItem(anchor, issueEvent);
        }
    }

    private final native void addEventListener(NeptuneApplicationImpl application)
    /*-{
        var serviceFunction = function(msg) {
            // Only messages from this window or from frames nested within it are handled
            var source = msg.source;
            while (source && source !== $wnd) {
                if (source === source.parent) {
                    return;
                }
                source = source.parent;
            }
            if (!source) {
                return;
            }
            application.@com.sysavio.neptune.ui.local.client.NeptuneApplicationImpl::handleMessage(Ljava/lang/String;)(msg.data);
        };
        this.@com.sysavio.neptune.ui.local.client.NeptuneApplicationImpl::messageHandler = serviceFunction;
        $wnd.addEventListener("message", serviceFunction, false);
    }-*/;

    private final native void removeEventListener()
    /*-{
        var handler = this.@com.sysavio.neptune.ui.local.client.NeptuneApplicationImpl::messageHandler;
        this.@com.sysavio.neptune.ui.local.client.NeptuneApplicationImpl::messageHandler = null;
        if (!$wnd.attachEvent) {
            $wnd.removeEventListener('message', handler, false);
        }
    }-*/;

    private void resizeContentContainer() {
        // Workaround for a resize problem in which the content
        // container is not positioned and sized properly during a
        // resize or initial load if the container obscures part of
        // the body element. Fix is to reset width and height for the
        // content container during the update.
        contentContainer.setSize("", "");
        // Using Scheduler.scheduleDeferred running in the next cycle to defer
        // execution of handleResizeContentContainer() until the CSS styles have
        // been updated and the elements's new size is known.
        Scheduler.get().scheduleDeferred(resizeCommand);
    }

    private void handleResizeContentContainer() {
        if (contentContainer.isAttached()) {
            // Resize content container as large as possible without impacting
            // browser layout and scroll bars.

            // Calculate available space based on inner body and browser window
            // client area size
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
     * Handler class for this Application's events and event listeners.
     */
    private class ApplicationEventHandler implements HeaderWidget.EventHandler,
        LoginHandler,
        TreeTabPanel.AnchorChangeListener,
        TreeTabPanel.Listener,
        ValueChangeHandler<String>,
        ResizeHandler,
        MenuItemSelectionHandler {

        /**
         * Handler method for the about button within the application header.
         */        
        public void onAboutButtonClick(HeaderWidget.Event event) {
            performShowAboutAction(event);
        }

        /**
         * Handler method for the User Guide button within the application header.
         */        
        public void onUserGuideButtonClick(HeaderWidget.Event event) {
            performShowGuideAction(event);
        }

        /**
         * Handler method for the Logout button within the application header.
         */        
        public void onLogoutButtonClick(HeaderWidget.Event event) {
            performLogoutAction(event);
        }

        /**
         * Handler method for the Login Form Type event.
         */        
        public void onLogin(LoginEvent event) {
            performLoginAction(event);
        }

        /**
         * Handler method that is called when the anchor changes for a Component in
         * the tab widget.
         */
        @Override
        public void anchorChanged(String anchor) {
            handleComponentAnchorChange(anchor);
        }

        @Override
        public void tabChanged(TreeTabPanel.TabNode tabNode) {
            handleComponentAnchorChange(tabNode.getToken());
        }

        @Override
        public void onValueChange(final ValueChangeEvent<String> event) {
            handleHistoryValueChange(event);
        }

        /**
         * Handler method that is called when the Window changes sizes.
         */
        public void onResize(ResizeEvent event) {
            resizeContentContainer();
        }

        @Override
        public void onMenuItemSelected(MenuItemSelectionEvent event) {
            handleMenuItemSelected(event);
        }

    }
    
    @SuppressWarnings("rawtypes")
    private final class TreeTabPanelNodeProducer implements MenuItemBase.Visitor {

        private final class ForwardingAnchorChangeListener implements TreeTabPanel.AnchorChangeListener {
            private final WidgetMenuItem menuitem;

            private ForwardingAnchorChangeListener(WidgetMenuItem panel) {
                this.menuitem = panel;
            }

            @Override
            public void anchorChanged(String anchor) {
                this.menuitem.getAnchorChangeListener().anchorChanged(anchor);
            }
        }

        private final TreeTabPanel.MenuNode menuNode;

        private TreeTabPanelNodeProducer(TreeTabPanel.MenuNode menuNode) {
            this.menuNode = menuNode;
        }

        @Override
        public void visit(final WidgetMenuItem menuitem) {
            final TreeTabPanel.TabNode tabNode = menuNode.addTabNode(menuitem.getName(), menuitem.getDisplayName(),
                menuitem.getWidgetFactory(), new ForwardingAnchorChangeListener(menuitem));
            // connect the 'reverse' anchor change listener to this anchor
            // so that we can reflect anchor changes triggered from within the content widget also
            menuitem.setReverseAnchorChangeListener(new WidgetMenuItem.AnchorChangeListener() {
                @Override
                public void anchorChanged(String anchor) {
                    tabNode.getReverseAnchorChangeListener().anchorChanged(anchor);
                }
            });
        }

        @Override
        public void visit(GroupMenuItem menu) {
            TreeTabPanel.MenuNode subMenuNode = menuNode.addMenuNode(menu.getName(), menu.getDisplayName());
            for (final MenuItemBase menuitem : menu.getSubPanels()) {
                menuitem.accept(new TreeTabPanelNodeProducer(subMenuNode));
            }
        }

        @Override
        public void visit(ActionMenuItem action) {
            menuNode.addActionNode(action.getName(), action.getDisplayName(), action.getRunnable());
        }

        @Override
        public void visit(MenuItemProxy proxy) {
            TreeTabPanel.MenuNode node = menuNode.getMenuNode(proxy.getName());
            if (node == null) {
                node = menuNode.addMenuNode(proxy.getName(), proxy.getDisplayName());
            }
            for (final MenuItemBase item : proxy.getItems()) {
                item.accept(new TreeTabPanelNodeProducer(node));
	        }
        }

        @Override
        public void visit(URLMenuItem urlMenuItem) {
            menuNode.addURLNode(urlMenuItem.getName(), urlMenuItem.getDisplayName(), urlMenuItem.getUrl());
        }

        @Override
        public void visit(MappingMenuItem mappingMenuItem) {
            menuNode.addMappingNode(mappingMenuItem.getName(), mappingMenuItem.getDisplayName(),
                mappingMenuItem.getBaseUrl(), mappingMenuItem.getDefaultMapping(), mappingMenuItem.getPathMapping());
        }

    }

    @Override
    public void handleUiComponentChange(String componentName) {
        if (componentName != null && !componentName.isEmpty()){
            componentRegistrationDataService.updateComponentRegistration(componentName, new AsyncCallback<Boolean>() {

                @Override
                public void onFailure(Throwable caught) {
                    Window.alert("Failed to get registration data for " + componentName + ".  " + caught.getLocalizedMessage());
                }

                @Override
                public void onSuccess(Boolean result) {
                    if(!result){
                        Window.alert("Failed to get registration data for " + componentName + ".  Check configuration.");
                    }
                    // Call buildMenuAndPortlets.  It will pick up new data since updateComponentRegistration has returned.
                    buildMenuAndPortlets();
                }
            });
        } else {
            // No component given; rebuild the menu and portlets.
            buildMenuAndPortlets();
        }
    }

}
