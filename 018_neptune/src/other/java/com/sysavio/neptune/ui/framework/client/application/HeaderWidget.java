/*
 * Builds the application header bar as a GWT Composite. The left group shows a logo, title,
 * subtitle and an optional environment name. The right group holds a workflow-halted icon, a
 * server clock, About and Guide buttons, the user name and a Logout button. Clicks on the three
 * buttons are relayed to registered EventHandler listeners as Event objects that carry this
 * widget. While attached, the widget fires a TimedEvent on the realm event bus at once and then
 * every minute, and it checks for inconsistent setting groups when the user may modify settings.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.ui.realm.client.RealmUIEvents;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIService;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.ServerTimeLabel;
import com.sysavio.neptune.widgettoolkit.client.widget.workflow.WorkflowHaltedStatusIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Every child widget is created in the constructor, so the setters below can be called any time
 * after construction, before or after the header is attached.
 */
public class HeaderWidget extends Composite
{
    /**
     * STYLE_NAME goes on the outer container and the rest on individual children; several children
     * carry two classes, a shared section class plus their own.
     */
    private static final String STYLE_NAME = "nfw-HeaderWidget";
    private static final String STYLE_DESCRIPTION_CONTAINER = "nfw-HeaderWidget-description";
    private static final String STYLE_LOGO = "nfw-HeaderWidget-logo";
    private static final String STYLE_TITLE_CONTAINER_LABEL = "nfw-HeaderWidget-titleSectionLabel";
    private static final String STYLE_TITLE_LABEL = "nfw-HeaderWidget-titleLabel";
    private static final String STYLE_DETAIL_SECTION_LABEL = "nfw-HeaderWidget-detailSectionLabel";
    private static final String STYLE_BUTTON_CONTAINER = "nfw-HeaderWidget-buttonPanel";
    private static final String STYLE_IMAGE_ABOUT = "nfw-HeaderWidget-aboutImage";
    private static final String STYLE_BUTTON_ABOUT = "nfw-HeaderWidget-aboutButton";
    private static final String STYLE_IMAGE_GUIDE = "nfw-HeaderWidget-guideImage";
    private static final String STYLE_BUTTON_GUIDE = "nfw-HeaderWidget-guideButton";
    private static final String STYLE_IMAGE_LOCALE = "nfw-HeaderWidget-localeImage";
    private static final String STYLE_BUTTON_LOCALE = "nfw-HeaderWidget-localeButton";
    private static final String STYLE_IMAGE_USER = "nfw-HeaderWidget-userImage";
    private static final String STYLE_BUTTON_USER = "nfw-HeaderWidget-userButton";
    private static final String STYLE_IMAGE_LOGOUT = "nfw-HeaderWidget-logoutImage";
    private static final String STYLE_BUTTON_LOGOUT = "nfw-HeaderWidget-logoutButton";
    private static final String STYLE_BUTTON_SEPARATOR = "nfw-HeaderWidget-buttonSeparator";
    private static final String STYLE_ENVIRONMENT_NAME_LABEL = "nfw-HeaderWidget-environment-nameLabel";

    /**
     * Relative image locations handed unchanged to ImageWidget, one per icon in the header.
     */
    private static final String IMAGE_LOGO_PATH = "neptune_framework/images/product-mini-logo.png";
    private static final String IMAGE_INFO_PATH = "neptune_framework/images/information_black_16px.svg";
    private static final String IMAGE_GUIDE_PATH = "neptune_framework/images/help_black_16px.svg";
    private static final String IMAGE_LOCALE_PATH = "neptune_framework/images/settings_black_16px.svg";
    private static final String IMAGE_USER_PATH = "neptune_framework/images/user_black_16px.svg";
    private static final String IMAGE_LOGOUT_PATH = "neptune_framework/images/logout_black_16px.svg";

    /**
     * Interval for the repeating TimedEvent; the first event is fired directly in onLoad, and the
     * following ones come from the timer every 60000 ms.
     */
    private static final int TIMER_REFRESH_PERIOD = 60000;  // 1 minute in ms

    private static final long ONE_HUNDRED_YEAR_MS = 147122892800L;

    /**
     * Longest environment name shown in full; longer names are cut to this many characters plus
     * "...", while the tooltip keeps the whole name.
     */
    private static final int ENVIRONMENT_NAME_MAX_DISPLAY = 25;

    /**
     * Created by deferred binding; its methods give the compiled default texts passed next to
     * bundle keys, and the format methods wrap the title, subtitle and user texts.
     */
    private final ApplicationMessages messages;
    private final RealmConstants realmConstants;
    private ImageWidget logoImage;
    private HTMLWidget titleLabel;
    private HTMLWidget subtitleLabel;
    private HTMLWidget environmentNameLabel;
    private HTMLWidget environmenSeparator;
    private HorizontalContainer buttonContainer;
    private ServerTimeLabel serverTimeLabel;
    private WorkflowHaltedStatusIcon workflowHaltedStatusIcon;
    private ButtonWidget aboutButton;
    private ButtonWidget guideButton;
    private ButtonWidget logoutButton;
    private ListBox localeSelect;
    private ImageWidget aboutImage;
    private ImageWidget guideImage;
    private ImageWidget localeImage;
    private ImageWidget logoutImage;
    private ImageWidget userImage;
    private HTMLWidget workflowHaltedStatusSeparator;
    private HTMLWidget aboutSeparator;
    private HTMLWidget guideSeparator;
    private HTMLWidget localeSeparator;
    private HTMLWidget userSeparator;
    private HTMLWidget userLabel;
    /**
     * Listeners for the three buttons, kept in registration order; addEventHandler keeps out nulls
     * and duplicates, so each listener is called once per click.
     */
    private List<EventHandler> handlers = new ArrayList<EventHandler>();
    /**
     * Created in initializeWidget, started in onLoad and cancelled in onUnload, so it runs only
     * while the header is attached.
     */
    private Timer timer;
    private HandlerRegistration redundancyStatusEventHandler;
    /**
     * One async proxy shared by all instances, used only for the inconsistent-groups check in
     * onLoad.
     */
    private static final ISettingsUIServiceAsync settingsService = GWT.create(ISettingsUIService.class);

    /**
     * messages and realmConstants are assigned before initializeWidget because the labels built
     * there read messages.
     */
    public HeaderWidget()
    {
        super();
        this.messages = GWT.create(ApplicationMessages.class);
        this.realmConstants = GWT.create(RealmConstants.class);
        initializeWidget();
    }

    /**
     * Initialize the widget.
     */
    private void initializeWidget()
    {
        // The root that initWidget wraps; it holds one horizontal row split into the description
        // group and the button group.
        SimpleContainer mainContainer = new SimpleContainer();
        mainContainer.setStyleName(STYLE_NAME);

        HorizontalContainer container = new HorizontalContainer();
        mainContainer.setWidget(container);

        // Children appear left to right in add order: logo, title, subtitle, environment
        // separator, environment name.
        HorizontalContainer descriptionContainer = new HorizontalContainer();
        descriptionContainer.setStylePrimaryName(STYLE_DESCRIPTION_CONTAINER);
        container.add(descriptionContainer);

        logoImage = new ImageWidget(IMAGE_LOGO_PATH);
        logoImage.addStyleName(STYLE_LOGO);
        descriptionContainer.add(logoImage);
        descriptionContainer.setCellVerticalAlignment(logoImage, HasVerticalAlignment.ALIGN_MIDDLE);

        // The title starts from a bundle label given by key, with the compiled message as the
        // second argument; setApplicationTitle can replace it later.
        titleLabel = new HTMLWidget(MessageBundleUtil.getNeptuneLocaleLabel("ericssonContentManagementSystem", 
                                                                            messages.ericssonContentManagementSystem()));
        titleLabel.addStyleName(STYLE_TITLE_CONTAINER_LABEL);
        titleLabel.addStyleName(STYLE_TITLE_LABEL);
        descriptionContainer.add(titleLabel);
        descriptionContainer.setCellVerticalAlignment(titleLabel, HasVerticalAlignment.ALIGN_MIDDLE);
        // The subtitle follows the title; it is empty until setApplicationSubtitle sets it.
        subtitleLabel = new HTMLWidget();
        subtitleLabel.addStyleName(STYLE_TITLE_CONTAINER_LABEL);
        subtitleLabel.addStyleName(STYLE_DETAIL_SECTION_LABEL);
        descriptionContainer.add(subtitleLabel);
        descriptionContainer.setCellVerticalAlignment(subtitleLabel, HasVerticalAlignment.ALIGN_MIDDLE);

        // Hidden at first; setEnviromentName shows it only when a non-blank name is set, and hides
        // it again for a blank one.
        environmenSeparator = new HTMLWidget("&nbsp;");
        environmenSeparator.addStyleName(STYLE_BUTTON_SEPARATOR);
        descriptionContainer.add(environmenSeparator);
        environmenSeparator.setVisible(false);

        environmentNameLabel = new HTMLWidget();
        environmentNameLabel.addStyleName(STYLE_ENVIRONMENT_NAME_LABEL);
        descriptionContainer.add(environmentNameLabel);
        descriptionContainer.setCellVerticalAlignment(environmentNameLabel, HasVerticalAlignment.ALIGN_MIDDLE);

        // Right-hand group, in add order: halted icon, its separator, server time, then each of
        // About, Guide and User with a separator and an image, then Logout and its image.
        buttonContainer = new HorizontalContainer();
        buttonContainer.setStylePrimaryName(STYLE_BUTTON_CONTAINER);
        container.add(buttonContainer);

        workflowHaltedStatusIcon = new WorkflowHaltedStatusIcon();
        workflowHaltedStatusIcon.addStyleName(STYLE_DETAIL_SECTION_LABEL);
        buttonContainer.add(workflowHaltedStatusIcon);
        buttonContainer.setCellVerticalAlignment(workflowHaltedStatusIcon, HasVerticalAlignment.ALIGN_MIDDLE);

        // The separator is added to the container here and also passed to the icon through
        // setSeparator, so the icon holds a reference to the same widget.
        workflowHaltedStatusSeparator = new HTMLWidget("&nbsp;");
        workflowHaltedStatusSeparator.addStyleName(STYLE_BUTTON_SEPARATOR);
        buttonContainer.add(workflowHaltedStatusSeparator);
        workflowHaltedStatusIcon.setSeparator(workflowHaltedStatusSeparator);

        // Shows server time; its display pattern can be changed later through
        // setServerTimeDisplayPattern.
        serverTimeLabel = new ServerTimeLabel();
        serverTimeLabel.addStyleName(STYLE_DETAIL_SECTION_LABEL);
        serverTimeLabel.setTitle(MessageBundleUtil.getNeptuneLocaleLabel("serverTimeTitle",
                                                                         messages.serverTimeTitle()));
        buttonContainer.add(serverTimeLabel);
        buttonContainer.setCellVerticalAlignment(serverTimeLabel, HasVerticalAlignment.ALIGN_MIDDLE);

        aboutSeparator = new HTMLWidget("&nbsp;");
        aboutSeparator.addStyleName(STYLE_BUTTON_SEPARATOR);
        buttonContainer.add(aboutSeparator);

        aboutImage = new ImageWidget(IMAGE_INFO_PATH);
        aboutImage.addStyleName(STYLE_IMAGE_ABOUT);
        buttonContainer.add(aboutImage);
        buttonContainer.setCellVerticalAlignment(aboutImage, HasVerticalAlignment.ALIGN_MIDDLE);

        // A click goes to handleAboutButtonClick, which notifies each registered EventHandler;
        // with no handlers a click does nothing.
        aboutButton = new ButtonWidget();
        aboutButton.addStyleName(STYLE_BUTTON_ABOUT);
        aboutButton.setText(MessageBundleUtil.getNeptuneLocaleLabel("headerWidgetAboutButton",
                                                                    messages.headerWidgetAboutButton()));
        aboutButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                handleAboutButtonClick(event);
            }
        });

        buttonContainer.add(aboutButton);
        buttonContainer.setCellVerticalAlignment(aboutButton, HasVerticalAlignment.ALIGN_MIDDLE);

        guideSeparator = new HTMLWidget("&nbsp;");
        guideSeparator.addStyleName(STYLE_BUTTON_SEPARATOR);
        buttonContainer.add(guideSeparator);

        guideImage = new ImageWidget(IMAGE_GUIDE_PATH);
        guideImage.addStyleName(STYLE_IMAGE_GUIDE);
        buttonContainer.add(guideImage);
        buttonContainer.setCellVerticalAlignment(guideImage, HasVerticalAlignment.ALIGN_MIDDLE);

        guideButton = new ButtonWidget();
        guideButton.addStyleName(STYLE_BUTTON_GUIDE);
        guideButton.setText(MessageBundleUtil.getNeptuneLocaleLabel("headerWidgetGuideButton",
                                                                    messages.headerWidgetGuideButton()));
        guideButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                handleGuideButtonClick(event);
            }
        });

        buttonContainer.add(guideButton);
        buttonContainer.setCellVerticalAlignment(guideButton, HasVerticalAlignment.ALIGN_MIDDLE);

        userSeparator = new HTMLWidget("&nbsp;");
        userSeparator.addStyleName(STYLE_BUTTON_SEPARATOR);
        buttonContainer.add(userSeparator);

        // The user image and label have no click handler; the label stays empty until
        // setCurrentUser gives it a non-blank name.
        userImage = new ImageWidget(IMAGE_USER_PATH);
        userImage.addStyleName(STYLE_IMAGE_USER);
        buttonContainer.add(userImage);
        buttonContainer.setCellVerticalAlignment(userImage, HasVerticalAlignment.ALIGN_MIDDLE);

        userLabel = new HTMLWidget();
        userLabel.addStyleName(STYLE_BUTTON_USER);
        buttonContainer.add(userLabel);
        buttonContainer.setCellVerticalAlignment(userLabel, HasVerticalAlignment.ALIGN_MIDDLE);

        // Here the button comes before its image, unlike About and Guide, where the image is added
        // first.
        logoutButton = new ButtonWidget();
        logoutButton.addStyleName(STYLE_BUTTON_LOGOUT);
        logoutButton.setText(MessageBundleUtil.getNeptuneLocaleLabel("headerWidgetLogoutButton",
                                                                     messages.headerWidgetLogoutButton()));
        logoutButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                handleLogoutButtonClick(event);
            }
        });

        buttonContainer.add(logoutButton);
        buttonContainer.setCellVerticalAlignment(logoutButton, HasVerticalAlignment.ALIGN_MIDDLE);

        logoutImage = new ImageWidget(IMAGE_LOGOUT_PATH);
        logoutImage.addStyleName(STYLE_IMAGE_LOGOUT);
        buttonContainer.add(logoutImage);
        buttonContainer.setCellVerticalAlignment(logoutImage, HasVerticalAlignment.ALIGN_MIDDLE);

        // Each tick fires the same event as onLoad, so listeners cannot tell the first event from
        // a timed one.
        timer = new Timer()
        {
            @Override
            public void run()
            {
				fireTimeElapsedEvent();
            }
        };

        // Called last, after the whole tree is built; a Composite needs initWidget before it is
        // attached or sized.
        initWidget(mainContainer);
    }

	/**
	 * Posts a new TimedEvent on the shared RealmUIEvents bus, so any listener on that bus gets it,
	 * not only listeners of this widget; it is protected, so a subclass can override it.
	 */
	protected void fireTimeElapsedEvent() 
	{
		RealmUIEvents.EVENT_BUS.fireEvent(new TimedEvent());		
	}

    /**
     * Runs on each attach. The settings check starts first but completes asynchronously, so the
     * first TimedEvent is usually fired before its answer comes back.
     */
    @Override
    protected void onLoad()
    {
        super.onLoad();

		// The settings check runs only for users holding the SettingsManagement_Modify permission;
		// for others only the timed event is started.
		if (ClientAuthorizationManager.isAuthorized(new String[] {"SettingsManagement_Modify"}))
		{
			// The alert shows only when the server returns true; on failure the callback does
			// nothing, so the header still works without the check.
			settingsService.hasInconsistentGroups(new NeptuneAsyncCallback<Boolean>()
			{
				@Override
				public void onNeptuneFailure(Throwable caught)
				{
				}

				@Override
				public void onNeptuneSuccess(Boolean hasSettingsErrors)
				{
					if (hasSettingsErrors)
					{
						Window.alert(MessageBundleUtil.getAdminLocaleLabel("inconsistentSettingsLoginAlert",
								realmConstants.inconsistentSettingsLoginAlert()));
					}
				}
			});
		}

        // Fire the timed event handler immediately and start the timer...
        fireTimeElapsedEvent();
        // In GWT, scheduling a Timer cancels its earlier schedule, so a detach and reattach
        // restarts a single one-minute cycle instead of stacking timers.
        timer.scheduleRepeating(TIMER_REFRESH_PERIOD);
	}

    @Override
    protected void onUnload()
    {
        // The timer is cancelled before the superclass unload, so no TimedEvent is fired for a
        // detached header.
        timer.cancel();

        super.onUnload();
        // The reference is cleared after removal, so a later unload does not remove the same
        // registration twice.
        if (redundancyStatusEventHandler != null)
        {
            redundancyStatusEventHandler.removeHandler();
            redundancyStatusEventHandler = null;
        }
    }

    /**
     * Passed straight to the server time label; the pattern's format is defined by
     * ServerTimeLabel.
     */
    public void setServerTimeDisplayPattern(String pattern)
    {
        serverTimeLabel.setDisplayPattern(pattern);
    }

    /**
     * Set the title of the application.
     * @param title application title
     */
    public void setApplicationTitle(String title)
    {
        if (title != null && title.trim().length() > 0)
        {
            title = messages.headerWidgetTitleLabel(title);
            titleLabel.setHTML(title);
        }
    }

    /**
     * Set the subtitle of the application.
     * @param subtitle application subtitle
     */
    public void setApplicationSubtitle(String subtitle)
    {
        if (subtitle != null && subtitle.trim().length() > 0)
        {
            subtitle = messages.headerWidgetSubtitleLabel(subtitle);
        }
        subtitleLabel.setHTML(subtitle);
    }

    /**
     * Set the user to display in the header.
     * @param userName current user name
     */
    public void setCurrentUser(String userName)
    {
        String userNameDisplay = null;
        if (userName != null && userName.trim().length() > 0)
        {
            userNameDisplay = MessageBundleUtil.getNeptuneLocaleLabel("headerWidgetCurrentUserLabel",
                    messages.headerWidgetCurrentUserLabel()) +
                    " " + SafeHtmlUtils.htmlEscape(userName);
        }

        userLabel.setHTML(userNameDisplay);
    }


    /**
     * For a non-blank name, the full raw name becomes the tooltip and the separator is shown. The
     * label gets the possibly truncated, escaped text.
     */
    public void setEnviromentName(final String environmentName) 
    {
        String environmentNameDisplay = null;
        if (environmentName != null && environmentName.trim().length() > 0) 
        {
            environmentNameDisplay = environmentName;
            environmenSeparator.setVisible(true);
            environmentNameLabel.setTitle(environmentNameDisplay);
            if (environmentNameDisplay.length() > ENVIRONMENT_NAME_MAX_DISPLAY) 
            {
                // Truncation counts raw characters and happens before escaping, so an entity such
                // as &amp; is never cut in half. For example, a 30-character name shows as its
                // first 25 characters plus "..." (28 characters).
                environmentNameDisplay = environmentNameDisplay.substring(0, ENVIRONMENT_NAME_MAX_DISPLAY) 
                        + "...";
            }
            environmentNameDisplay = SafeHtmlUtils.htmlEscape(environmentNameDisplay);
        } else {
            environmenSeparator.setVisible(false);
            // In this branch environmentNameDisplay is still null, so both the tooltip and the
            // label below receive null.
            environmentNameLabel.setTitle(environmentNameDisplay);
        }
        environmentNameLabel.setHTML(environmentNameDisplay);
    }

    /**
     * Writes an empty string, whereas setCurrentUser with a blank name writes null.
     */
    public void clearCurrentUser()
    {
        userLabel.setHTML("");
    }

    /**
     * Is the logout button visibility.
     *
     * @return true if the button is visible, false otherwise.
     */
    public boolean isLogoutButtonVisible()
    {
        return logoutButton.isVisible();
    }

    /**
     * Set the visibility of the logout button.
     *
     * @param visible true to show the button, false to hide it.
     */
    public void setLogoutButtonVisible(boolean visible)
    {
        logoutButton.setVisible(visible);
    }

    /**
     * Is the user guide button visibility.
     *
     * @return true if the button is visible, false otherwise.
     */
    public boolean isUserGuideButtonVisible()
    {
        return guideButton.isVisible();
    }

    /**
     * Set the visibility of the user guide button.
     *
     * @param visible true to show the button, false to hide it.
     */
    public void setUserGuideButtonVisible(boolean visible)
    {
        guideButton.setVisible(visible);
    }

    /**
     * Is the about button visible to the user.
     *
     * @return true if the button is visible, false otherwise.
     */
    public boolean isAboutButtonVisible()
    {
        return aboutButton.isVisible();
    }

    /**
     * Set the visibility of the about button.
     *
     * @param visible true to show the button, false to hide it.
     */
    public void setAboutButtonVisible(boolean visible)
    {
        aboutButton.setVisible(visible);
    }

    /**
     * Set the visibility of all the header buttons at once.
     *
     * @param visible true to show all buttons, false to hide them.
     */
    public void setButtonsVisible(boolean visible)
    {
        setLogoutButtonVisible(visible);
        setUserGuideButtonVisible(visible);
        setAboutButtonVisible(visible);
    }

    /**
     * Add an event handler to the object.
     * @param handler an event handler
     */
    public void addEventHandler(EventHandler handler)
    {
        if (handler != null && handlers.contains(handler) == false)
        {
            handlers.add(handler);
        }
    }

    /**
     * Remove an event handler from the object.
     * @param handler an event handler
     */
    public void removeEventHandler(EventHandler handler)
    {
        handlers.remove(handler);
    }

    /**
     * Handle the click on the about button.
     *
     * @param event onclick event
     */
    private void handleAboutButtonClick(ClickEvent event)
    {
        // Each handler gets its own new Event. Handlers must not add or remove listeners during
        // the callback, because the loop walks the live ArrayList.
        for (EventHandler handler : handlers)
        {
            handler.onAboutButtonClick(new Event(this));
        }
    }

    /**
     * Handle the click on the guide button to display the user guide.
     *
     * @param event onclick event
     */
    private void handleGuideButtonClick(ClickEvent event)
    {
        // Same dispatch as the About click, but it calls onUserGuideButtonClick; the ClickEvent
        // itself is not passed on.
        for (EventHandler handler : handlers)
        {
            handler.onUserGuideButtonClick(new Event(this));
        }
    }

    /**
     * Handle the click on the logout button.
     *
     * @param event onclick event
     */
    private void handleLogoutButtonClick(ClickEvent event)
    {
        // Handlers are called in registration order; an exception in one stops the loop before the
        // handlers after it.
        for (EventHandler handler : handlers)
        {
            handler.onLogoutButtonClick(new Event(this));
        }
    }

    /**
     * JSNI call that logs text to the console of the host page window ($wnd).
     */
    public static native void console(final String text) /*-{
      $wnd.console.log(text);
    }-*/;

    /**
     * JSNI call that reloads the host page; the true argument asks the browser to reload from the
     * server.
     */
    public static native void forceReload() /*-{
        $wnd.location.reload(true);
    }-*/;

    /**
     * Header widget event.
     */
    public static class Event
    {
        private HeaderWidget source;

        public Event(HeaderWidget source)
        {
            this.source = source;
        }

        public HeaderWidget getSource()
        {
            return source;
        }
    }

    /**
     * Header widget event handler.
     */
    public interface EventHandler
    {
        /**
         * Event raised when the about button is clicked.
         * @param event event information
         */
        public void onAboutButtonClick(Event event);

        /**
         * Event raised when the user guide button is clicked.
         * @param event event information
         */
        public void onUserGuideButtonClick(Event event);

        /**
         * Event raised when the logout button is clicked.
         * @param event event information
         */
        public void onLogoutButtonClick(Event event);
    }
}
