/*
 * The root widget of the client application, created once through GWT.create, reached through
 * getApplication, and wrapping a styled SimpleContainer. Subclasses supply security, the event
 * registry and sink, the service loader and component properties through protected setters, and
 * they fill in the initializeApplication and destroyApplication hooks. Components, title,
 * subtitle, version and the licence flag can be set only before initialization, and those setters
 * throw afterwards. initialize and destroy switch the initialized flag around the hooks, and
 * handleThrowable runs a Runnable registered for an exception's exact class.
 */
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

public class NeptuneApplication extends Composite {
	public static final int CMS_HEADER_HEIGHT_PX = 115;
	/**
	 * GWT.create lets deferred binding substitute a subclass, and getApplication returns this one
	 * instance.
	 */
	private static NeptuneApplication INSTANCE = GWT.create(NeptuneApplication.class);

	private static final String STYLE_NAME = "nwt-Application";
	
	protected static final String ANCHOR_CHANGE_MSG = "AnchorChange";
	protected static final String ANCHOR_CHANGE_DELIM = "\n";
	protected static final String URL_CHANGE_MSG = "URLChange";
	
	private List<Component> components;
	private NeptuneSecurity security;
	private Map<String, String> componentProperties;
	private EventListenerRegistry eventRegistry;
	private EventSink eventSink;
	private ServiceLoader serviceLoader;

	private String applicationTitle;
	private String applicationSubtitle;
	private String applicationVersion;
	private boolean isApplicationLicensed;

	/**
	 * Only a successful initializeApplication callback sets this to true, and destroy sets it back
	 * to false; it gates the pre-init setters.
	 */
	private boolean initialized = false;
	private SimpleContainer container = new SimpleContainer();

	/**
	 * Keys are exact exception classes, so handleThrowable does not match subclasses of a
	 * registered type.
	 */
	private Map<Class<? extends Throwable>, Runnable> errorHandlerRegistry;
	
	/**
	 * initWidget may run only once, so the container stays this Composite's widget for the life of
	 * the instance.
	 */
	public NeptuneApplication() {
		container.setStylePrimaryName(STYLE_NAME);
		initWidget(container);
		errorHandlerRegistry = new HashMap<Class<? extends Throwable>, Runnable>();
	}
	
	
	public static NeptuneApplication getApplication() {
		return INSTANCE;
	}
	
	public List<Component> getComponents() {
		return components;
	}


	/**
	 * The list is stored by reference, not copied.
	 */
	public void setComponents(List<Component> components) {
		if (initialized) {
			String msg = "The application has been initialized, cannot set components.";
			throw new RuntimeException(msg);
		}
		this.components = components;
	}


	/**
	 * Matches on the exact runtime class and returns the first hit, so a subclass of
	 * componentClass is not found. It returns null when no list is set or nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Component> T getComponent(Class<T> componentClass) {	
		if (components == null) {
			return null;
		}
		
		for (Component component : components) {
			if (component.getClass().equals(componentClass)) {
				return (T)component;
			}
		}
		
		return null;
	}


	public NeptuneSecurity getSecurity() {
		return security;
	}


	protected void setSecurity(NeptuneSecurity security) {
		this.security = security;
	}
	
	public EventListenerRegistry getEventRegistry() {
		return eventRegistry;
	}

	protected void setEventRegistry(EventListenerRegistry eventRegistry) {
		this.eventRegistry = eventRegistry;
	}	

	public EventSink getEventSink() {
		return eventSink;
	}


	protected void setEventSink(EventSink eventSink) {
		this.eventSink = eventSink;
	}


	public ServiceLoader getServiceLoader() {
		return serviceLoader;
	}


	protected void setServiceLoader(ServiceLoader serviceLoader) {
		this.serviceLoader = serviceLoader;
	}


	public Map<String, String> getComponentProperties() {
		return componentProperties;
	}


	protected void setComponentProperties(Map<String, String> componentProperties) {
		this.componentProperties = componentProperties;
	}


	public String getApplicationTitle() {
		return applicationTitle;
	}


	public void setApplicationTitle(String title) {
		if (initialized) {
			String msg = "The application has been initialized, cannot set application title.";
			throw new RuntimeException(msg);
		}
		this.applicationTitle = title;
	}


	public String getApplicationSubtitle() {
		return applicationSubtitle;
	}


	public void setApplicationSubtitle(String subtitle) {
		if (initialized) {
			String msg = "The application has been initialized, cannot set application sub-title.";
			throw new RuntimeException(msg);
		}
		this.applicationSubtitle = subtitle;
	}


	public void setApplicationLicensed(boolean licenseValid) {
		if (initialized) {
			String msg = "The application has been initialized, cannot set application license.";
			throw new RuntimeException(msg);
		}
		this.isApplicationLicensed = licenseValid;
	}


	public String getApplicationVersion() {
		return applicationVersion;
	}

	public boolean isApplicationLicensed() {
		return isApplicationLicensed;
	}


	public void setApplicationVersion(String version) {
		if (initialized) {
			String msg = "The application has been initialized, cannot set application version.";
			throw new RuntimeException(msg);
		}
		this.applicationVersion = version;
	}


	public boolean isInitialized() {
		return initialized;
	}

	public void hideMenu() {
	    // To be overridden by subclasses
	}

	
	protected SimpleContainer getApplicationContainer() {
		return container;
	}
	
	/**
	 * Provides a hook for the application to handle an unexpected exception.
	 * @param caught the exception that was thrown
	 * @return true if the application handled the exception, false otherwise
	 */
	public boolean handleThrowable(Throwable caught) {
		// A handler registered for IOException does not fire for FileNotFoundException, and a null
		// caught throws NullPointerException here.
		Runnable runnable = errorHandlerRegistry.get(caught.getClass());
		if (runnable == null) {
			return false;
		}
		
		runnable.run();
		return true;
	}
	
	/**
	 * A second registration for the same class replaces the first, because HashMap.put overwrites
	 * the existing entry.
	 */
	protected void registerErrorHandler(Class<? extends Throwable> errorType, Runnable errorHandler) {
		errorHandlerRegistry.put(errorType, errorHandler);
	}
	
	
	/**
	 * A second call is a no-op once initialized. The base initializeApplication never calls the
	 * callback, so the flag turns true only when a subclass calls onSuccess.
	 */
	public final void initialize() {
		if (initialized) {
			return;
		}

		initializeApplication(new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
				// Failure leaves initialized false, so the pre-init setters still work and
				// initialize can be tried again.
				Window.alert("Failed to initialize the application.");
			}

			@Override
			public void onSuccess(Void result) {
				initialized = true;
			}
			
		});
	}
	
	
	protected void initializeApplication(AsyncCallback<Void> callback) {
	}

	/**
	 * destroyApplication runs while isInitialized is still true, and if it throws, the flag stays
	 * true.
	 */
	public final void destroy() {
		if (!initialized) {
			return;
		}

		destroyApplication();
		initialized = false;
	}
	
	protected void destroyApplication() {
	}

	/**
	 * Handlers go to this widget's own handler manager, so the event must be fired on this
	 * instance to reach them.
	 */
	public HandlerRegistration addShowAboutHandler(ShowAboutHandler handler) {
		return addHandler(handler, ShowAboutEvent.getType());
	}
	
	public HandlerRegistration addShowUserGuideHandler(ShowUserGuideHandler handler) {
		return addHandler(handler, ShowUserGuideEvent.getType());
	}
	
	public HandlerRegistration addBeforeContentChangeHandler(BeforeContentChangeHandler handler) {
		return addHandler(handler, BeforeContentChangeEvent.getType());
	}
	
    public void handleUiComponentChange(String componentName) {
    	// to be overridden by subclasses
    }
    
    /** removes spaces and other special chars from the input */
    public String getFormattedName(String name) {
    	// \W removes every character other than letters, digits and underscore, so "My Tab-1"
    	// becomes "MyTab1"; a null name throws NullPointerException.
    	String formattedName = name.replaceAll("\\W", "");
        return formattedName;
    }
}
