package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowAboutEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowAboutHandler;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowUserGuideEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowUserGuideHandler;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application shell and singleton host. Metadata setters refuse changes once initialized, and
 * destroy() lifts that lock again. initialize() and destroy() are final and call the protected
 * hooks initializeApplication() and destroyApplication().
 */
public class NeptuneApplication extends Composite
{
    /**
     * Height of the CMS header in pixels.
     */
    public static final int CMS_HEADER_HEIGHT_PX = 115;
    
    /**
     * The singleton instance of the class.
     */
    private static NeptuneApplication INSTANCE = GWT.create(NeptuneApplication.class);
    
    /**
     * Name of the style for the application container.
     */
    private static final String STYLE_NAME = "nwt-Application";
    
    protected final static String ANCHOR_CHANGE_MSG = "AnchorChange";
    protected final static String ANCHOR_CHANGE_DELIM = "\n";
    protected final static String URL_CHANGE_MSG = "URLChange";
    
    /**
     * List of components initialized as part of the application.
     */
    private List<Component> components;
    
    /**
     * Instance of security mechanism used for the application.
     */
    private NeptuneSecurity security;
    
    /**
     * Map of properties that need to be passed to the components during initialization.
     */
    private Map<String, String> componentProperties;
    
    /**
     * Instance of the NeptuneListener for the Javascript event model defined by Neptune.
     */
    private EventListenerRegistry eventRegistry;
    
    /**
     * Instance of the EventSink that is registered with the injected Iframe to monitor
     * updates and safely runs Neptune events.
     */
    private EventSink eventSink;
    
    /**
     * Instance of the ServiceLoader.  Used as a single point of entry to interact with
     * the CMS.
     */
    private ServiceLoader serviceLoader;
    
    /**
     * Title of the application used for in the application section of the about screen.
     */
    private String applicationTitle;
    
    /**
     * Subtitle of the application, shown under the title.
     */
    private String applicationSubtitle;
    
    /**
     * Version of the application used for in the application section of the about screen.
     */
    private String applicationVersion;
    
    /**
     * Indicates whether this application requires a license or not.
     */
    private boolean isApplicationLicensed;
    
    /**
     * Name of the product used for the product section of the about screen.
     */
    private String customerProductTitle;
    
    /**
     * Version of the product used for the product section of the about screen.
     */
    private String customerProductVersion;
    
    /**
     * Name of the Neptune pack used for the prepack section of the about screen.
     */
    private String prepackTitle;
    
    /**
     * Version of the Neptune pack used for the product section of the about screen.
     */
    private String prepackVersion;
    
    /**
     * Registry containing the error handlers that are invoked by the UncaughtExceptionHandler.
     */
    private Map<Class<? extends Throwable>, Runnable> errorHandlerRegistry;
    
    /**
     * Indicates that the application has been initialized.
     */
    private boolean initialized = false;
    
    /**
     * Contains everything that appears within the Neptune application.
     */
    private SimpleContainer container;
    
    /**
     * Constructor.
     */
    public NeptuneApplication()
    {
        // setup the container, style, and parent widget
        container = new SimpleContainer();
        // STYLE_NAME is set as the primary style, so any dependent style names derive from
        // "nwt-Application".
        container.setStylePrimaryName(STYLE_NAME);
        // Composite needs initWidget to be called once, before the widget is used, so the
        // container is wrapped here in the constructor.
        initWidget(container);
        
        // setup the error handler registry
        errorHandlerRegistry = new HashMap<Class<? extends Throwable>, Runnable>();
    }
    
    /**
     * Retrieves the singleton instance of the NeptuneApplication.
     * @return singleton instance.
     */
    public static NeptuneApplication getApplication()
    {
        // INSTANCE comes from GWT.create at class load, so deferred binding may supply a subclass.
        // Callers get that instance, not a plain NeptuneApplication.
        return INSTANCE;
    }
    
    /**
     * Retrieves the components used by the application, but only after the application has been initialized.
     * @return list of components.
     */
    public List<Component> getComponents()
    {
        // Null until setComponents runs. The stored list itself is returned, so changes made
        // through it affect getComponent().
        return components;
    }
    
    /**
     * Assigns all the components to be used by the application.
     * @param components list of components.
     */
    public void setComponents(List<Component> components)
    {
        // All metadata setters share this guard. They throw after a successful initialize() and
        // work again after destroy().
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set components.";
            throw new RuntimeException(msg);
        }
        
        // The caller's list reference is kept as is. Later edits to that list show up here.
        this.components = components;
    }
    
    /**
     * Retrieves the component that matches the specified class.
     * @param componentClass class of component to retrieve.
     * @return the component matching the specified class.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T getComponent(Class<T> componentClass)
    {
        // Before setComponents has run there is nothing to search, so null is returned instead of
        // throwing.
        if (components == null)
        {
            return null;
        }
        
        // loop through the components and return the component that matches the specified class
        for (Component component : components)
        {
            // Only an exact runtime-class match counts. A subclass of componentClass is not found,
            // and when two components share a class the first in list order wins.
            if (component.getClass().equals(componentClass))
            {
                // The runtime class equals componentClass, so this cast cannot fail.
                return (T) component;
            }
        }
        
        // no component matches the class specified
        return null;
    }
    
    /**
     * Retrieves the security mechanism used for the application.
     * @return instance of the security mechanism.
     */
    public NeptuneSecurity getSecurity()
    {
        return security;
    }
    
    /**
     * Assigns the security mechanism used by the application.
     * @param security instance of the security mechanism.
     */
    protected void setSecurity(NeptuneSecurity security)
    {
        this.security = security;
    }
    
    /**
     * Retrieves the registry of events that the application has subscribed to receive.
     * @return registry of events.
     */
    public EventListenerRegistry getEventRegistry()
    {
        return eventRegistry;
    }
    
    /**
     * Assigns the resistry of events that the application has subscribed to receive.
     * @param eventRegistry registry of events.
     */
    protected void setEventRegistry(EventListenerRegistry eventRegistry)
    {
        this.eventRegistry = eventRegistry;
    }
    
    /**
     * Retrieves the EventSink instance for the current NeptuneApplication.
     * @return instance of EventSink that handles Neptune events in the event queue.
     */
    public EventSink getEventSink()
    {
        return eventSink;
    }
    
    /**
     * Assigns the EventSink instance for the current NeptuneApplication.
     * @param eventSink instance of EventSink that handles Neptune events in the event queue.
     */
    protected void setEventSink(EventSink eventSink)
    {
        this.eventSink = eventSink;
    }
    
    /**
     * Retrieves the instance of the ServiceLoader used to interact with the CMS.
     * @return instance of the ServiceLoader used to interact with the CMS.
     */
    public ServiceLoader getServiceLoader()
    {
        return serviceLoader;
    }
    
    /**
     * Assigns the instance of the ServiceLoader used by the application to interact
     * with the CMS.
     * @param serviceLoader instance of the ServiceLoader used to interact with the CMS.
     */
    protected void setServiceLoader(ServiceLoader serviceLoader)
    {
        this.serviceLoader = serviceLoader;
    }
    
    /**
     * Retrieves the properties that need to be passed to the components during initialization.
     * @return map of properties that need to be passed to the components during initialization.
     */
    public Map<String, String> getComponentProperties()
    {
        return componentProperties;
    }
    
    /**
     * Assigns the properties that need to be passed to the components during initialization.
     * @param componentProperties map of properties that need to be passed to the components during 
     * initialization.
     */
    protected void setComponentProperties(Map<String, String> componentProperties)
    {
        this.componentProperties = componentProperties;
    }
    
    /**
     * Retrieves the title the application used for in the application section of the about screen.
     * @return title of the application used for in the application section of the about screen, 
     * or <code>null</code> if the title has not been assigned.
     */
    public String getApplicationTitle()
    {
        return applicationTitle;
    }
    
    /**
     * Assigns the title the application used for in the application section of the about screen.
     * @param title of the application used for in the application section of the about screen.
     */
    public void setApplicationTitle(String title)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set application title.";
            throw new RuntimeException(msg);
        }
        
        this.applicationTitle = title;
    }
    
    /**
     * Retrieves the subtitle of the application.
     * @return subtitle of the application, or <code>null</code> if the subtitle has not been assigned.
     */
    public String getApplicationSubtitle()
    {
        return applicationSubtitle;
    }
    
    /**
     * Assigns the subtitle of the application.
     * @param subtitle subtitle of the application.
     */
    public void setApplicationSubtitle(String subtitle)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set application sub-title.";
            throw new RuntimeException(msg);
        }
        
        this.applicationSubtitle = subtitle;
    }
    
    /**
     * Assigns if a license is required or not during the initialization of the application. 
     * @param licenseValid if <code>true</code> then a valid license was found, otherwise set to <code>false</code>.
     */
    public void setApplicationLicensed(boolean licenseValid)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set application license.";
            throw new RuntimeException(msg);
        }
        
        // Like the other setters, the license flag is fixed once initialization has succeeded.
        this.isApplicationLicensed = licenseValid;
    }
    
    /**
     * Retrieves the version the application used for in the application section of the about screen.
     * @return version of the application used for in the application section of the about screen, 
     * or <code>null</code> if the version has not been assigned.
     */
    public String getApplicationVersion()
    {
        return applicationVersion;
    }
    
    /**
     * Indicates if a license is required or not during the initialization of the application.
     * @return <code>true</code> if a valid license was found, otherwise <code>false</code>.
     */
    public boolean isApplicationLicensed()
    {
        return isApplicationLicensed;
    }
    
    /**
     * Assigns the version the application used for in the application section of the about screen.
     * @param version of the application used for in the application section of the about screen.
     */
    public void setApplicationVersion(String version)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set application version.";
            throw new RuntimeException(msg);
        }
        
        this.applicationVersion = version;
    }
    
    /**
     * Retrieves the product name of the application.
     * @return product name of the application used for in the product section of the about screen,
     * or <code>null</code> if the product name has not been assigned.
     */
    public String getCustomerProductTitle()
    {
        return customerProductTitle;
    }
    
    /**
     * Assigns the product name of the application user for in the product section of the about screen.
     * @param title product name of the application user for in the product section of the about screen.
     */
    public void setCustomerProductTitle(String title)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set customer product title.";
            throw new RuntimeException(msg);
        }
        
        this.customerProductTitle = title;
    }

    /**
     * Retrieves the product version of the application.
     * @return product version of the application used for in the product section of the about screen,
     * or <code>null</code> if the product version has not been assigned.
     */
    public String getCustomerProductVersion()
    {
        return customerProductVersion;
    }
    
    /**
     * Assigns the product version of the application used for in the product section of the about screen.
     * @param version of the product used for in the product section of the about screen.
     */
    public void setCustomerProductVersion(String version)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set customer product version.";
            throw new RuntimeException(msg);
        }
        
        this.customerProductVersion = version;
    }
    
    /**
     * Retrieves the name of the prepack associated with the application.
     * @return name of the prepack associated with the application used for in the prepack section
     * of the about screen, or <code>null</code> if the name has not been assigned.
     */
    public String getPrepackTitle()
    {
        return prepackTitle;
    }
    
    /**
     * Assigns the name of the prepack associated with the application used for in the prepack section
     * of the about screen.
     * @param title of the prepack associated with the application.
     */
    public void setPrepackTitle(String title)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set prepack title.";
            throw new RuntimeException(msg);
        }
        
        this.prepackTitle = title;
    }
    
    /**
     * Retrieves the version of the prepack associated with the application.
     * @return version of the prepack associated with the application used for in the prepack section
     * of the about screen, or <code>null</code> if the version has not been assigned.
     */
    public String getPrepackVersion()
    {
        return prepackVersion;
    }
    
    /**
     * Assigns the version of the prepack associated with the application used for in the prepack section
     * of the about screen.
     * @param version of the the prepack associated with the application.
     */
    public void setPrepackVersion(String version)
    {
        if (initialized)
        {
            String msg = "The application has been initialized, cannot set prepack version.";
            throw new RuntimeException(msg);
        }
        
        this.prepackVersion = version;
    }

    /**
     * Indicates whether the application has been initialized.
     * @return true if the application has been successfully initialized, otherwise
     * it returns false.
     */
    public boolean isInitialized()
    {
        return initialized;
    }
    
    /**
     * Hide the menu on initialization.  This supports directly calling an anchor and immediately
     * hiding the menu.
     */
    public void hideMenu()
    {
    }
    
    /**
     * Retrieves the parent container for the entire application.
     * @return top level container for the application.
     */
    protected SimpleContainer getApplicationContainer()
    {
        return container;
    }
    
    /**
     * Invoked by the UnhandledExceptionHandler when an exception cannot be suppressed.
     * If an error handler has been registered then it is invoked.
     * @param caught exception to handle.
     * @return true if an exception handler exists for the exception, otherwise false.
     */
    public boolean handleThrowable(Throwable caught)
    {
        // The lookup uses the exact runtime class. A handler registered for a superclass such as
        // RuntimeException is not used for its subclasses. A null argument throws
        // NullPointerException here.
        final Runnable runnable = errorHandlerRegistry.get(caught.getClass());
        
        // check if there is an error handler for the exception type 
        if (runnable == null)
        {
            // indicate there is no handler for the error
            return false;
        }
        else
        {
            // execute the error handler
            runnable.run();
            
            // indicate the error has been handled
            return true;
        }
    }
    
    /**
     * Registers an error handler for the specified exception type.
     * @param errorType type of error that will be handled.
     * @param errorHandler handler run when an error of the given type occurs.
     */
    protected void registerErrorHandler(Class<? extends Throwable> errorType, Runnable errorHandler)
    {
        // Each exception type holds one handler. Registering the same type again replaces the
        // earlier handler.
        errorHandlerRegistry.put(errorType, errorHandler);
    }
    
    /**
     * Initializes the overall application.
     */
    public final void initialize()
    {
        // ensure the application is not already initialized
        if (initialized)
        {
            // Calls after a successful start do nothing. The flag is only set in onSuccess, so a
            // second call made while the first is still pending starts initializeApplication
            // again.
            return;
        }
        
        // perform custom application initialization
        initializeApplication(new AsyncCallback<Void>()
        {
            // On failure, initialized stays false. Setters stay writable and initialize() can be
            // retried.
            @Override
            public void onFailure(Throwable caught)
            {
                // indicate the initialization failed
                Window.alert("Failed to initialize the application.");
            }
            
            // Only this callback unlocks the setters. Until it runs, isInitialized() reports
            // false.
            @Override
            public void onSuccess(Void result)
            {
                // indicate the application was successfully initialized
                initialized = true;
            }
        });
    }
    
    /**
     * Hook for subclasses. The default never calls the callback, so unless an override calls
     * onSuccess, the application never counts as initialized.
     */
    protected void initializeApplication(AsyncCallback<Void> callback)
    {
    }
    
    /**
     * Garbage collection of all the references and objects used during the 
     * application's lifetime.
     */
    public final void destroy()
    {
        // ensure the application is actually initialized
        if (!initialized)
        {
            // Before a successful initialize(), destroy() does nothing and destroyApplication is
            // not called.
            return;
        }
        
        // perform custom application destruction
        destroyApplication();
        
        // indicate that the application is no longer initialized
        initialized = false;
    }
    
    /**
     * Hook for subclasses, run before the flag is cleared. If it throws, the application stays
     * marked as initialized.
     */
    protected void destroyApplication()
    {
    }
    
    /**
     * Adds an event handler that is notified when the about screen is triggered by the
     * user.
     * @param handler instance of the handler.
     * @return instance of the HandlerRegistration used to unregister the event handler.
     */
    public HandlerRegistration addShowAboutHandler(ShowAboutHandler handler)
    {
        // The handler is registered on this widget, so it only receives ShowAboutEvents fired on
        // this instance.
        return addHandler(handler, ShowAboutEvent.getType());
    }
    
    /**
     * Adds an event handler that is notified when the user guide is triggered by the
     * user.
     * @param handler instance of the handler.
     * @return instance of the HandlerRegistration used to unregister the event handler.
     */
    public HandlerRegistration addShowUserGuideHandler(ShowUserGuideHandler handler)
    {
        return addHandler(handler, ShowUserGuideEvent.getType());
    }
    
    /**
     * Adds an event handler that is notified when the content in the UI is about to change.
     * This notification allows the opportunity for UI components to cancel the change if 
     * the component contains modified or invalid data.
     * @param handler instance of the handler.
     * @return instance of the HandlerRegistration used to unregister the event handler.
     */
    public HandlerRegistration addBeforeContentChangeHandler(BeforeContentChangeHandler handler)
    {
        // Handlers registered here are the ones given the chance to cancel a pending content
        // change.
        return addHandler(handler, BeforeContentChangeEvent.getType());
    }
    
    /**
     * Handles a notification from the UI if the current component within the UI is 
     * about to change.  This notification allows the opportunity for UI components to 
     * cancel the change if the component contains modified or invalid data.
     */
    public void handleUiComponentChange(String componentName)
    {
    }
    
    /**
     * Formats the provided name to be just alphanumeric
     * @param name The name to be formatted.
     * @return the formatted string.
     */
    public String getFormattedName(String name)
    {
        // \W removes every character outside [A-Za-z0-9_], so underscores are kept. For example,
        // "My App-2.0" becomes "MyApp20" and "a_b c" becomes "a_bc". A null name throws
        // NullPointerException.
        final String formattedName = name.replaceAll("\\W", "");
        return formattedName;
    }
}
