package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.ui.realm.client.RealmUIEvents;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIServiceAsync;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertCounts;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIService;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIServiceAsync;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiService;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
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
 * A composite widget that lays out the framework title page header on an existing panel.
 *
 * <p>An About button, a User Guide button and a user menu with a Logout item are displayed
 * on the right side of the title panel.
 */
public class HeaderWidget extends Composite
{
    /**
     * Primary style name = nfw-HeaderWidget.
     */
    private static final String STYLE_NAME = "nfw-HeaderWidget";

    /**
     * Style name for the content container = nfw-HeaderWidget-description.
     */
    private static final String STYLE_DESCRIPTION_CONTAINER = STYLE_NAME + "-description";

    /**
     * Style name for the product/customer/company logo = nfw-HeaderWidget-logo.
     */
    private static final String STYLE_LOGO = STYLE_NAME + "-logo";

    /**
     * Style name for the title container = nfw-HeaderWidget-titleSectionLabel.
     */
    private static final String STYLE_TITLE_CONTAINER_LABEL = STYLE_NAME + "-titleSectionLabel";

    /**
     * Style name for the title label = nfw-HeaderWidget-titleLabel.
     */
    private static final String STYLE_TITLE_LABEL = STYLE_NAME + "-titleLabel";

    /**
     * Style name for the detail section label = nfw-HeaderWidget-detailSectionLabel.
     */
    private static final String STYLE_DETAIL_SECTION_LABEL = STYLE_NAME + "-detailSectionLabel";

    /**
     * Primary style name for the button container = nfw-HeaderWidget-buttonPanel.
     */
    private static final String STYLE_BUTTON_CONTAINER = STYLE_NAME + "-buttonPanel";

    /**
     * Primary style name for the search container = nfw-HeaderWidget-searchPanel.
     */
    private static final String STYLE_SEARCH_CONTAINER = STYLE_NAME + "-searchPanel";

    /**
     * Primary style name for image text = nfw-HeaderWidget-imageText.
     *
     */
    private static final String STYLE_IMAGE_TEXT = STYLE_NAME + "-imageText";
    /**
     * Primary style name for separator between buttons = nfw-HeaderWidget-buttonSeparator.
     */
    private static final String STYLE_BUTTON_SEPARATOR = STYLE_NAME + "-buttonSeparator";

    /**
     * Style name of the Environment Name label = nfw-HeaderWidget-environment-nameLabel.
     */
    private static final String STYLE_ENVIRONMENT_NAME_LABEL = STYLE_NAME + "-environment-nameLabel";

    /**
     * Style name for header user menu = nfw-HeaderWidget-user-menu.
     */
    private static final String STYLE_USER_MENU = STYLE_NAME + "-user-menu";

    /**
     * Style name for header alert menu = nfw-HeaderWidget-alert-menu.
     */
    private static final String STYLE_ALERT_MENU = STYLE_NAME + "-alert-menu";

    /**
     * Style name for header user menu item = nfw-HeaderWidget-user-menuItem.
     */
    private static final String STYLE_USER_MENU_ITEM = STYLE_NAME + "-user-menuItem";

    /**
     * Style name for header alert menu item = nfw-HeaderWidget-alert-menuItem.
     */
    private static final String STYLE_ALERT_MENU_ITEM = STYLE_NAME + "-alert-menuItem";

    /**
     * Label element location for the logo image.
     */
    private static final String IMAGE_LOGO_PATH = "neptune_framework/images/product-mini-logo.png";

    /**
     * Label element location for the about button image.
     */
    private static final String IMAGE_INFO_PATH = "neptune_framework/images/information_black_16px.svg";

    /**
     * Label element location for the user guide button image.
     */
    private static final String IMAGE_GUIDE_PATH = "neptune_framework/images/help_black_16px.svg";

    /**
     * Label element location for the user image.
     */
    private static final String IMAGE_USER_PATH = "neptune_framework/images/user_black_16px.svg";

    /**
     * Label element location for the logout image.
     */
    private static final String IMAGE_LOGOUT_PATH = "neptune_framework/images/logout_black_16px.svg";

    /**
     * Label element location for the time image.
     */
    private static final String IMAGE_TIME_PATH = "neptune_framework/images/time.svg";

    /**
     * Label element location for the user info image.
     */
    private static final String IMAGE_USER_INFO_PATH = "neptune_framework/images/user_info.svg";

    /**
     * The refresh period in milliseconds: 60 * 1000 = one minute.
     */
    private static final int    TIMER_REFRESH_PERIOD = 60 * 1000;

    /**
     * Environment names longer than this many characters are cut and end in "...".
     */
    private static final int    ENVIRONMENT_NAME_MAX_DISPLAY = 25;

    /**
     * The history token key, used both to build a search token and to parse it back on load.
     */
    private static final String HEADER_QUICK_SEARCH_ANCHOR  = "Content.Search.KeyWords";

    private final ApplicationMessages messages;
    private final RealmConstants realmConstants;
    private HTMLWidget titleLabel;
    private HTMLWidget subtitleLabel;
    private HTMLWidget environmentNameLabel;
    private HTMLWidget environmentSeparator;
    private HorizontalContainer quickSearchContainer;
    private HorizontalContainer buttonContainer;
    private ServerTimeLabel serverTimeLabel;
    private ButtonWidget aboutButton;
    private ButtonWidget guideButton;
    private HTMLWidget alertSeparator;
    private MenuBar userMenu;
    private MenuBar alertMenu;
    private MenuItem actionItemMenu;
    private MenuItem userTaskMenu;
    private WorkflowHaltedStatusIcon workflowHaltedStatusIcon;
    private int actionItemsCount;
    private int userTasksCount;
    private List<EventHandler> handlers = new ArrayList<EventHandler>();
    private Timer timer;
    private HandlerRegistration redundancyStatusEventHandler;
    /**
     * These async service proxies are static, so all instances share one of each.
     */
    private static final ISettingsUIServiceAsync settingsService = GWT.create( ISettingsUIService.class );
    private static final UserUiServiceAsync userService = GWT.create( UserUiService.class );
    private static final IAlertsUIServiceAsync alertService = GWT.create( IAlertsUIService.class );
    private String alertCountElementId;

    /**
     * Creates an empty widget with only the framework styling applied to it.
     */
    public HeaderWidget()
    {
        // Both are deferred-binding message interfaces resolved at construction.
        messages = GWT.create( ApplicationMessages.class );
        realmConstants = GWT.create( RealmConstants.class );

        initializeWidget();
    }

    private void initializeWidget()
    {
        // Create enclosing Composite container.
        SimpleContainer mainContainer = new SimpleContainer();
        mainContainer.setStyleName( STYLE_NAME );

        // Create layout container
        HorizontalContainer container = new HorizontalContainer();
        // With a fixed table layout, column widths come from the set widths rather than the cell
        // content, so long text does not stretch the header.
        container.getElement().getStyle().setTableLayout( Style.TableLayout.FIXED );

        mainContainer.setWidget( container );

        // Create description container.
        HorizontalContainer descriptionContainer = new HorizontalContainer();
        descriptionContainer.setStylePrimaryName( STYLE_DESCRIPTION_CONTAINER );
        container.add( descriptionContainer );

        // Create the logo image at the start of the description section.
        ImageWidget logoImage = new ImageWidget( IMAGE_LOGO_PATH );
        logoImage.addStyleName( STYLE_LOGO );
        descriptionContainer.add( logoImage );
        descriptionContainer.setCellVerticalAlignment( logoImage, HasVerticalAlignment.ALIGN_MIDDLE );

        // Add text content.
        titleLabel =
                new HTMLWidget( MessageBundleUtil.getNeptuneLocaleLabel( "ericssonContentManagementSystem",
                                                                         messages.ericssonContentManagementSystem() ) );
        titleLabel.addStyleName( STYLE_TITLE_CONTAINER_LABEL );
        titleLabel.addStyleName( STYLE_TITLE_LABEL );
        descriptionContainer.add( titleLabel );
        descriptionContainer.setCellVerticalAlignment( titleLabel, HasVerticalAlignment.ALIGN_MIDDLE );
        // The subtitle follows the title; it is empty until setApplicationSubtitle sets it.
        subtitleLabel = new HTMLWidget();
        subtitleLabel.addStyleName( STYLE_TITLE_CONTAINER_LABEL );
        subtitleLabel.addStyleName( STYLE_DETAIL_SECTION_LABEL );
        descriptionContainer.add( subtitleLabel );
        descriptionContainer.setCellVerticalAlignment( subtitleLabel, HasVerticalAlignment.ALIGN_MIDDLE );

        // Environment SeParator
        environmentSeparator = new HTMLWidget( "&nbsp;" );
        environmentSeparator.addStyleName( STYLE_BUTTON_SEPARATOR );
        descriptionContainer.add( environmentSeparator );
        // Shown only once setEnvironmentName receives a non-blank name.
        environmentSeparator.setVisible( false );

        // Environment Name Label
        environmentNameLabel = new HTMLWidget();
        environmentNameLabel.addStyleName( STYLE_ENVIRONMENT_NAME_LABEL );
        descriptionContainer.add( environmentNameLabel );
        descriptionContainer.setCellVerticalAlignment( environmentNameLabel, HasVerticalAlignment.ALIGN_MIDDLE );

        // Create search container
        quickSearchContainer = new HorizontalContainer();
        // Stays hidden until updateHeaderStatus finds the AssetManagement_View permission.
        quickSearchContainer.setVisible( false );
        quickSearchContainer.setStylePrimaryName( STYLE_SEARCH_CONTAINER );
        container.add( quickSearchContainer );
        container.setCellVerticalAlignment( quickSearchContainer, HasVerticalAlignment.ALIGN_MIDDLE );

        // Create search box
        final TextBox quickSearchBox = new TextBox();
        String anchor = Window.Location.getHash();
        if (StringUtils.isNotBlank(anchor) && anchor.contains(HEADER_QUICK_SEARCH_ANCHOR)) {
            // The hash is parsed in the same form the Enter handler writes. For example,
            // "#Content.Search.KeyWords=news&r=42" drops the '#', keeps the part before the first
            // '&', and splits on '='. That gives the two parts "Content.Search.KeyWords" and
            // "news", and the box shows "news". A value containing '=' splits into more than two
            // parts, so the box stays empty.
            String[] split = anchor.substring(1).split("&")[0].split("=");
            if(split.length == 2 && split[0].equals(HEADER_QUICK_SEARCH_ANCHOR)){
                quickSearchBox.setText(split[1]);
            }
        }
        quickSearchBox.getElement().setPropertyString( "placeholder",
                MessageBundleUtil.getNeptuneLocaleLabel( "quickSearchPlaceholder", messages.quickSearchPlaceholder() ) );
        quickSearchBox.addStyleName( "hfw-quick-search-header" );
        quickSearchBox.addKeyDownHandler( new KeyDownHandler()
        {

            @Override
            public void onKeyDown( KeyDownEvent event )
            {
                // Only Enter with non-blank text starts a search. The untrimmed text goes into the
                // token, in the same key=value form read back when the page loads.
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER
                        && !quickSearchBox.getText().trim().isEmpty()) {
                    // random suffix makes every search a new history token
                    History.newItem( new StringBuilder(HEADER_QUICK_SEARCH_ANCHOR).append( "=" ).append( quickSearchBox.getText() ).append( "&r=" ).append( Random.nextInt( 100000 ) ).toString());
                }

            }
        } );
        quickSearchContainer.add( quickSearchBox );
        // Display the search box's parent as a flex container
        quickSearchBox.getElement().getParentElement().getStyle().setProperty("display", "flex");

        // Create custom button container.
        buttonContainer = new HorizontalContainer();
        buttonContainer.setStylePrimaryName( STYLE_BUTTON_CONTAINER );
        // createAlertMenu adds its menu and separator to this container. It must therefore exist
        // before that call, which also fixes the alert menu's place right after the workflow icon
        // separator.
        container.add( buttonContainer );

        // Create workflow halted status icon
        workflowHaltedStatusIcon = new WorkflowHaltedStatusIcon();
        buttonContainer.add( workflowHaltedStatusIcon );
        buttonContainer.setCellVerticalAlignment( workflowHaltedStatusIcon, HasVerticalAlignment.ALIGN_MIDDLE );

        // Add workflow status icon separator
        HTMLWidget workflowHaltedStatusSeparator = new HTMLWidget( "&nbsp;" );
        workflowHaltedStatusSeparator.addStyleName( STYLE_BUTTON_SEPARATOR );
        buttonContainer.add( workflowHaltedStatusSeparator );

        // Set workflow status icon and separator
        workflowHaltedStatusIcon.setSeparator( workflowHaltedStatusSeparator );

        // Create alert menu
        createAlertMenu();

        // Create serverTime label.
        serverTimeLabel = new ServerTimeLabel();
        serverTimeLabel.addStyleName( STYLE_DETAIL_SECTION_LABEL );

        // Create icon for time element
        ImageWidget timeImage = new ImageWidget( IMAGE_TIME_PATH );
        final ButtonWidget timeButton = new ButtonWidget();
        timeButton.getElement().appendChild( timeImage.getElement() );
        buttonContainer.add( timeButton );
        buttonContainer.setCellVerticalAlignment( timeButton, HasVerticalAlignment.ALIGN_MIDDLE );

        // Create time popup
        final PopupPanel popup = new PopupPanel(false, false);
        timeButton.addMouseOverHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event)
            {
                popup.showRelativeTo(timeButton);
            }
        });
        timeButton.addMouseOutHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event)
            {
                popup.hide();
            }
        });
        VerticalPanel popupContent = new VerticalPanel();
        popupContent.add( serverTimeLabel );
        popup.setWidget( popupContent );

        // Create about button separator
        HTMLWidget aboutSeparator = new HTMLWidget( "&nbsp;" );
        aboutSeparator.addStyleName( STYLE_BUTTON_SEPARATOR );
        buttonContainer.add( aboutSeparator );

        // Create icon for About button.
        ImageWidget aboutImage = new ImageWidget( IMAGE_INFO_PATH );
        aboutButton = new ButtonWidget();
        aboutButton.getElement().appendChild( aboutImage.getElement() );
        aboutButton.setTitle( MessageBundleUtil.getNeptuneLocaleLabel( "headerWidgetAboutButton",
                                                                       messages.headerWidgetAboutButton() ) );
        aboutButton.addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent event )
            {
                handleAboutButtonClick( event );
            }
        } );
        buttonContainer.add( aboutButton );
        buttonContainer.setCellVerticalAlignment( aboutButton, HasVerticalAlignment.ALIGN_MIDDLE );

        // Create guide button separator
        HTMLWidget guideSeparator = new HTMLWidget( "&nbsp;" );
        guideSeparator.addStyleName( STYLE_BUTTON_SEPARATOR );
        buttonContainer.add( guideSeparator );

        // Create icon for the User Guide button.
        ImageWidget guideImage = new ImageWidget( IMAGE_GUIDE_PATH );
        guideButton = new ButtonWidget();
        guideButton.getElement().appendChild( guideImage.getElement() );
        guideButton.setTitle( MessageBundleUtil.getNeptuneLocaleLabel( "headerWidgetGuideButton",
                                                                       messages.headerWidgetGuideButton() ) );
        guideButton.addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent event )
            {
                handleGuideButtonClick( event );
            }
        } );
        buttonContainer.add( guideButton );
        buttonContainer.setCellVerticalAlignment( guideButton, HasVerticalAlignment.ALIGN_MIDDLE );

        HTMLWidget userSeparator = new HTMLWidget( "&nbsp;" );
        userSeparator.addStyleName( STYLE_BUTTON_SEPARATOR );
        buttonContainer.add( userSeparator );

        userMenu = new MenuBar(false);
        userMenu.setStylePrimaryName( STYLE_USER_MENU );
        userMenu.setAutoOpen(true);
        buttonContainer.add( userMenu );
        buttonContainer.setCellVerticalAlignment( userMenu, HasVerticalAlignment.ALIGN_MIDDLE );

        // Created here but only started in onLoad and stopped in onUnload. Each tick posts a
        // TimedEvent on the realm event bus.
        timer = new Timer() {
            @Override
            public void run() {
                fireTimeElapsedEvent();
            }
        };

        // Finish composite initialization.
        initWidget( mainContainer );
    }

    private MenuBar createUserSubMenu()
    {

        // Create a vertical submenu
        MenuBar subMenu = new MenuBar(true);

        SafeHtml htmlAbout = SafeHtmlUtils.fromTrustedString(
                new StringBuilder()
                        .append( "<img src='" ).append( IMAGE_USER_INFO_PATH ).append( "' class='" ).append( STYLE_IMAGE_TEXT ).append( "'>" )
                        .append( "<div class='nfw-header-alert-menu'>" )
                        .append( "<span style='vertical-align:middle'>" )
                        .append( MessageBundleUtil.getNeptuneLocaleLabel( "headerWidgetProfile", messages.headerWidgetProfile() ) )
                        .append( "</span>" )
                        .append( "</div>" )
                        .toString() );
        MenuItem userMenuItem = new MenuItem( htmlAbout, new Scheduler.ScheduledCommand()
        {
            @Override
            public void execute()
            {
                // A full page navigation rather than a history token, so the portal page is loaded
                // again.
                Window.Location.assign( "/portal/#Admin.MyProfile" );
            }
        });
        SafeHtml htmlLogOff = SafeHtmlUtils.fromTrustedString(
                new StringBuilder()
                        .append( "<img src='" ).append( IMAGE_LOGOUT_PATH ).append( "' class='" ).append( STYLE_IMAGE_TEXT ).append( "'>" )
                        .append( "<div class='nfw-header-alert-menu'>" )
                        .append( "<span style='vertical-align:middle'>" )
                        .append( MessageBundleUtil.getNeptuneLocaleLabel( "headerWidgetLogOut", messages.headerWidgetLogOut() ) )
                        .append( "</span>" )
                        .append( "</div>" )
                        .toString() );
        MenuItem logOffMenuItem = new MenuItem( htmlLogOff, new Scheduler.ScheduledCommand()
        {
            @Override
            public void execute()
            {
                handleLogoutButtonClick();
            }
        });
        subMenu.addItem(userMenuItem );
        subMenu.addItem(logOffMenuItem );

        return subMenu;
    }

    protected void fireTimeElapsedEvent()
    {
        // Listeners on the realm event bus receive this once at load and then once a minute while
        // the widget is attached.
        RealmUIEvents.EVENT_BUS.fireEvent( new TimedEvent() );
    }

    /**
     * Overridden to start the timer when the widget is attached to the DOM.
     */
    @Override
    protected void onLoad()
    {
        super.onLoad();

        // This runs on every attach. If the user accepts the expiry prompt, the view moves to the
        // profile token and the inconsistent-settings check is skipped. On failure, on a null or
        // empty message, or when the prompt is declined, the check still runs.
        userService.getCurrentUserPasswordWillExpireDay( new NeptuneAsyncCallback<String>()
        {
            @Override
            public void onNeptuneFailure( Throwable caught )
            {
                Window.alert( caught.getLocalizedMessage() );

                alertInconsistentIfNecessary();
            }

            @Override
            public void onNeptuneSuccess( String message )
            {
                if ( message != null && !message.isEmpty() && Window.confirm( message ) )
                {
                    // Passing false changes the history token without firing a history event, so
                    // only the URL changes here.
                    History.newItem( "Admin.MyProfile" , false );
                }
                else
                {
                    alertInconsistentIfNecessary();
                }
            }
        } );

        // Immediately trigger a timer event to prevent
        // waiting 60 seconds for the first one.
        fireTimeElapsedEvent();

        // Start the once-a-minute timer.
        timer.scheduleRepeating( TIMER_REFRESH_PERIOD );
    }

    private void alertInconsistentIfNecessary()
    {
        // Only users who may modify settings are checked. A failed call is ignored without any
        // message.
        if ( ClientAuthorizationManager.isAuthorized( new String[] { "SettingsManagement_Modify" } ) )
        {
            settingsService.hasInconsistentGroups( new NeptuneAsyncCallback<Boolean>()
            {
                @Override
                public void onNeptuneFailure( Throwable caught )
                {
                    /* ignore */
                }

                @Override
                public void onNeptuneSuccess( Boolean hasSettingsErrors )
                {
                    if ( hasSettingsErrors )
                    {
                        Window.alert( MessageBundleUtil.getAdminLocaleLabel( "inconsistentSettingsLoginAlert",
                                realmConstants.inconsistentSettingsLoginAlert() ) );
                    }
                }
            } );
        }

    }
    /**
     * Overridden to stop the timer when the widget is detached from the DOM.
     */
    @Override
    protected void onUnload()
    {
        // The timer is cancelled before the superclass unload so no tick fires during teardown. A
        // later onLoad schedules it again.
        timer.cancel();

        super.onUnload();

        if ( redundancyStatusEventHandler != null )
        {
            redundancyStatusEventHandler.removeHandler();
            redundancyStatusEventHandler = null;
        }
    }

    /**
     * Specific the pattern to use when displaying the current time.
     *
     * @param serverTimeDisplayPattern The date pattern to use for display.
     */
    public void setServerTimeDisplayPattern(String serverTimeDisplayPattern)
    {
        serverTimeLabel.setDisplayPattern( serverTimeDisplayPattern );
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
        }
        titleLabel.setHTML(title);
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
     * Shows the given user name as the title of the user menu.
     *
     * @param userName The name of the current user; blank names are ignored.
     */
    @SuppressWarnings( "deprecation" )
    public void setCurrentUser(String userName)
    {

        // Blank names are ignored. Each non-blank call appends another user item to userMenu;
        // nothing here removes the previous one.
        if ( StringUtils.isBlank( userName ) )
        {
            return;
        }

        SafeHtml htmlAbout = SafeHtmlUtils.fromTrustedString(
                new StringBuilder().append( "<img src='" ).append( IMAGE_USER_PATH ).append( "' class='" ).append( STYLE_IMAGE_TEXT ).append( "'>" )
                        .append( "<span>" )
                        .append( SafeHtmlUtils.htmlEscape( userName.trim() ) )
                        .append( "</span>" )
                        .toString() );

        MenuItem userMenuItem = new MenuItem( htmlAbout, createUserSubMenu() );
        userMenuItem.setStylePrimaryName( STYLE_USER_MENU_ITEM );
        userMenu.addItem( userMenuItem );

        // The user menu gets the same delayed auto-close as the alert menu.
        setMenuAutoHide(userMenu, userMenuItem.getSubMenu());
    }

    /**
     * Builds the markup for an alert menu entry. With a null name it builds the bell layout,
     * wrapped in an nfw-header-alert div. Otherwise it builds an icon followed by a label div. In
     * both cases one div is left open so that the count div lands inside it, and the final append
     * closes it. The icon name is resolved under neptune_framework/images/.
     */
    public SafeHtml createAlertMenuHtml(String icon, String name, int count, boolean onRightTop) {
        StringBuilder htmlBuilder = new StringBuilder();
        if (name == null) {
            htmlBuilder.append( "<div class='nfw-header-alert'>" );
            htmlBuilder.append( new StringBuilder().append( "<img src='" ).append( "neptune_framework/images/" ).append( icon ).append( "'></img>" ).toString() );
        } else {
            htmlBuilder.append( new StringBuilder().append( "<img class='nfw-header-alert-menu-icon' src='" ).append( "neptune_framework/images/" ).append( icon ).append( "'></img>" ).toString() );
            htmlBuilder.append( "<div class='nfw-header-alert-menu'>" );
            htmlBuilder.append( new StringBuilder().append( "<span style='vertical-align:middle'>" ).append( name ).append( "</span>" ).toString() );
        }
        if (onRightTop) {
            // This corner badge gets alertCountElementId as its id, because updateAlertCount looks
            // up the total badge by that id rather than by position.
            htmlBuilder.append( new StringBuilder().append( "<div style='display:none' id='" ).append( alertCountElementId ).append( "' class='nfw-header-alert-count-corner'>" ).append( count ).append( "</div>" ).toString() );
        } else {
            // The per-item count starts hidden and must stay the last child of the label div,
            // where updateAlertCount expects it.
            htmlBuilder.append( new StringBuilder().append( "<div style='display:none' class='nfw-header-alert-count'>" ).append( count ).append( "</div>" ).toString() );
        }
        htmlBuilder.append( "</div>" );
        return SafeHtmlUtils.fromTrustedString( htmlBuilder.toString() );
    }


    private final native NodeList<Element> findElements(String selector) /*-{
        return $wnd.$(selector);
    }-*/;

    public void createAlertMenu()
    {
        // The alert menu, its separator and both of its entries start hidden. updateHeaderStatus
        // shows them according to the user's permissions.
        alertMenu = new MenuBar();
        alertMenu.setStylePrimaryName( STYLE_ALERT_MENU );
        alertMenu.setAutoOpen(true);
        alertMenu.setVisible(false);

        MenuBar alertSubMenu = new MenuBar(true);

        setMenuAutoHide(alertMenu, alertSubMenu);

        // The bell has no label and carries the corner badge for the combined count.
        SafeHtml htmlAction = createAlertMenuHtml("bell.svg", null, 0, true);

        MenuItem alertMenuItem = new MenuItem( htmlAction, alertSubMenu);
        alertMenuItem.setStylePrimaryName( STYLE_ALERT_MENU_ITEM );
        alertMenu.addItem( alertMenuItem );

        String name = MessageBundleUtil.getNeptuneLocaleLabel( "actionItemMenuName",
                messages.actionItemMenuName() );

        SafeHtml htmlAlert = createAlertMenuHtml("action.svg", name, 0, false);

        actionItemMenu = new MenuItem(htmlAlert, new Scheduler.ScheduledCommand()
        {
            public void execute()
            {
                History.newItem( "Admin.Action Items" );
            }
        } );

        actionItemMenu.setVisible(false);

        alertSubMenu.addItem(actionItemMenu);

        name = MessageBundleUtil.getNeptuneLocaleLabel( "userTaskMenuName",
                messages.userTaskMenuName() );

        htmlAlert = createAlertMenuHtml("task.svg", name, 0, false);

        userTaskMenu = new MenuItem(htmlAlert, new Scheduler.ScheduledCommand()
        {
            public void execute()
            {
                History.newItem( "Workflow.User Tasks" );
            }
        } );

        userTaskMenu.setVisible(false);

        alertSubMenu.addItem(userTaskMenu);

        // This method is called from initializeWidget after the workflow icon, which places the
        // alert menu before the time button.
        buttonContainer.add( alertMenu );
        buttonContainer.setCellVerticalAlignment( alertMenu, HasVerticalAlignment.ALIGN_MIDDLE );

        alertSeparator = new HTMLWidget( "&nbsp;" );
        alertSeparator.setVisible(false);
        alertSeparator.addStyleName( STYLE_BUTTON_SEPARATOR );
        buttonContainer.add( alertSeparator );
    }

    private void setMenuAutoHide(final MenuBar menu, final MenuBar subMenu) {

        // Leaving the menu bar closes its submenus after 300 ms, unless the pointer enters the
        // submenu first, which cancels that close. Leaving the submenu closes everything at once.
        // The submenu handlers are added once and share a single close timer with the menu bar.
        final Timer closeTimer = new Timer()
        {
            @Override
            public void run()
            {
                menu.closeAllChildren(true);
            }
        };

        menu.addDomHandler(new MouseOutHandler()
        {
            public void onMouseOut(MouseOutEvent event)
            {
                closeTimer.schedule(300);
            }
        }, MouseOutEvent.getType());

        subMenu.addDomHandler(new MouseOutHandler()
        {
            public void onMouseOut(MouseOutEvent event)
            {
                menu.closeAllChildren(true);
            }
        }, MouseOutEvent.getType());

        subMenu.addDomHandler(new MouseOverHandler()
        {
            public void onMouseOver(MouseOverEvent event)
            {
                closeTimer.cancel();
            }
        }, MouseOverEvent.getType());

    }

    /**
     * This only ever shows parts of the header; nothing here hides them again. Each permission
     * that passes starts its own repeating 10-second timer, and nothing in this class cancels it,
     * so every call adds another poller.
     */
    public void updateHeaderStatus() {
        if ( ClientAuthorizationManager.isAuthorized( new String[] { "AssetManagement_View" } ) ) {
            quickSearchContainer.setVisible(true);
        }
        // Workflow Halted Status Update
        workflowHaltedStatusIcon.updateStatus();

        // Action items
        if ( ClientAuthorizationManager.isAuthorized( new String[] { "ActionItemsManagement_View" } ) ) {
            alertMenu.setVisible(true);
            alertSeparator.setVisible(true);
            actionItemMenu.setVisible(true);

            // scheduleRepeating waits one full period, so the first count arrives after 10
            // seconds, not at once.
            Timer t = new Timer()
            {
                @Override
                public void run()
                {
                    alertService.getAlertCounts( new NeptuneAsyncCallback<UiAlertCounts>()
                    {
                        @Override
                        public void onNeptuneFailure( Throwable caught )
                        {
                            GWT.log( "fail to get alert counts", caught );
                        }

                        @Override
                        public void onNeptuneSuccess( UiAlertCounts result )
                        {
                            actionItemsCount = result.getErrors();
                            updateAlertCount(actionItemMenu, actionItemsCount);
                        }
                    } );
                }
            };
            t.scheduleRepeating( 10000 );
        }

        // user tasks
        if ( ClientAuthorizationManager.isAuthorized( new String[] { "UserTasks_AssignTask" } ) ) {
            alertMenu.setVisible(true);
            alertSeparator.setVisible(true);
            userTaskMenu.setVisible(true);

            Timer t = new Timer()
            {
                @Override
                public void run()
                {
                    // The username is read again on every tick. A blank name skips only this tick;
                    // the timer keeps running.
                    String username = NeptuneApplication.getApplication().getSecurity().getUsername();
                    if ( StringUtils.isBlank( username ) )
                    {
                        GWT.log( "could not get username" );
                        return;
                    }

                    alertService.getUserTaskCounts(username, new NeptuneAsyncCallback<Integer>()
                    {
                        @Override
                        public void onNeptuneFailure( Throwable caught )
                        {
                            GWT.log( "fail to get alert counts", caught );
                        }

                        @Override
                        public void onNeptuneSuccess( Integer result )
                        {
                            userTasksCount = result;
                            updateAlertCount(userTaskMenu, userTasksCount);
                        }
                    } );
                }
            };
            t.scheduleRepeating( 10000 );
        }
    }

    private void updateAlertCount(MenuItem menuItem, int count) {
        // The count element is found by position: the menu item's last child is the label div
        // built by createAlertMenuHtml, and that div's last child is the count div. Changing the
        // markup order there breaks this lookup.
        Element countIcon = (Element)((Element)menuItem.getElement().getLastChild()).getLastChild();
        if (count > 0) {
            // Counts above 99 are capped. For example, 150 shows "99+" and 7 shows "7". A count of
            // zero or less hides the badge.
            countIcon.setInnerText(count > 99? "99+" : count + "");
            countIcon.getStyle().setDisplay( Style.Display.INLINE_BLOCK );
        } else {
            countIcon.getStyle().setDisplay( Style.Display.NONE );
        }

        Element alertCountIcon = DOM.getElementById( alertCountElementId );
        // The corner badge shows the sum of both counts. A count whose permission is missing is
        // never fetched and stays 0.
        int total = actionItemsCount + userTasksCount;
        if (total > 0) {
            alertCountIcon.setInnerText(total > 99? "99+" : total + "");
            // The corner badge uses block display, while the per-item counts use inline-block.
            alertCountIcon.getStyle().setDisplay( Style.Display.BLOCK );
        } else {
            alertCountIcon.getStyle().setDisplay( Style.Display.NONE);
        }
    }

    public void setEnvironmentName( String environmentName ) {
        String environmentNameDisplay = null;

        // A null or blank name hides the separator and clears both the label and its tooltip.
        if (environmentName == null || environmentName.trim().isEmpty() ) {
            environmentSeparator.setVisible( false );
            environmentNameLabel.setTitle( environmentNameDisplay );
        } else {
            environmentNameDisplay = environmentName;
            environmentSeparator.setVisible( true );
            // The tooltip always carries the full name; only the visible text is shortened. For
            // example, a 30-character name shows its first 25 characters followed by "...".
            environmentNameLabel.setTitle( environmentNameDisplay );
            if (environmentNameDisplay.length() > ENVIRONMENT_NAME_MAX_DISPLAY) {
                environmentNameDisplay = environmentNameDisplay.substring(0, ENVIRONMENT_NAME_MAX_DISPLAY) + "...";
            }
        }

        environmentNameLabel.setHTML( environmentNameDisplay );
    }

    /**
     * Does nothing.
     */
    public void clearCurrentUser()
    {
    }

    /**
     * Indicates if the Logout button is visible.
     *
     * @return always true.
     */
    public boolean isLogoutButtonVisible()
    {
        return true;
    }

    /**
     * Does nothing; the Logout button is always visible.
     *
     * @param visible Ignored.
     */
    public void setLogoutButtonVisible(boolean visible)
    {
    }

    /**
     * Indicates if the User Guide button is visible.
     *
     * @return true if the button is visible; otherwise false.
     */
    public boolean isUserGuideButtonVisible()
    {
        return guideButton.isVisible();
    }

    /**
     * Sets the visible state of the User Guide button.
     *
     * @param visible True if the button is visible; otherwise false.
     */
    public void setUserGuideButtonVisible(boolean visible)
    {
        guideButton.setVisible(visible);
    }

    /**
     * Indicates if the About Neptune button is visible.
     *
     * @return true if the button is visible; otherwise false.
     */
    public boolean isAboutButtonVisible()
    {
        return aboutButton.isVisible();
    }

    /**
     * Sets the visible state of the About Neptune button.
     *
     * @param visible True if the button is visible; otherwise false.
     */
    public void setAboutButtonVisible(boolean visible)
    {
        aboutButton.setVisible(visible);
    }

    /**
     * Changes the visible state for all buttons.
     *
     * @param visible True if the buttons are to be visible; otherwise false.
     */
    public void setButtonsVisible(boolean visible)
    {
        // The logout setter does nothing, so only the guide and about buttons change.
        setLogoutButtonVisible(visible);
        setUserGuideButtonVisible(visible);
        setAboutButtonVisible(visible);
    }

    /**
     * Adds an event handler to receive button click events.
     *
     * @param handler An event handler that responds to button clicks.
     */
    public void addEventHandler(EventHandler handler)
    {
        // Null handlers and duplicates are ignored, so each handler is notified at most once per
        // click.
        if ((handler != null) && !handlers.contains(handler))
        {
            handlers.add(handler);
        }
    }

    /**
     * Removes an event handler.
     *
     * @param handler An event handler to remove.
     */
    public void removeEventHandler(EventHandler handler)
    {
        // Removing a handler that was never added has no effect.
        handlers.remove(handler);
    }

    private void handleAboutButtonClick(ClickEvent event)
    {
        // Handlers run in the order they were added, and each one gets its own Event. The list is
        // iterated directly, so a handler must not add or remove handlers from inside its
        // callback, or the iteration throws ConcurrentModificationException.
        for (EventHandler handler : handlers)
        {
            handler.onAboutButtonClick(new Event(this));
        }
    }

    private void handleGuideButtonClick(ClickEvent event)
    {
        for (EventHandler handler : handlers)
        {
            handler.onUserGuideButtonClick(new Event(this));
        }
    }

    private void handleLogoutButtonClick()
    {
        for (EventHandler handler : handlers)
        {
            handler.onLogoutButtonClick(new Event(this));
        }
    }

    public static native void console(String message) /*-{
        $wnd.console.log(message);
    }-*/;

    /**
     * Reloads the whole page, which discards all client-side state, including the running timers.
     */
    public static native void forceReload() /*-{
        $wnd.location.reload(true);
    }-*/;
    /**
     * Defines an event source (e.g. this HeaderWidget) that can be passed to an EventHandler.
     *
     */
    public static class Event
    {
        private HeaderWidget source;

        /**
         * The source is the header that raised the click; it is fixed for the life of the event.
         */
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
     * A handler for the buttons defined by the HeaderWidget.
     *
     * <p>A single programmatic class implementing this interface may
     * be registered with multiple event sources.
     *
     */
    public static interface EventHandler
    {
        /**
         * Called when the About Neptune button is clicked.
         *
         * @param event The event describing the click (e.g. event source).
         */
        void onAboutButtonClick(Event event);

        /**
         * Called when the User Guide button is clicked.
         *
         * @param event The event describing the click (e.g. event source).
         */
        void onUserGuideButtonClick(Event event);

        /**
         * Called when the Logout button is clicked.
         *
         * @param event The event describing the click (e.g. event source).
         */
        void onLogoutButtonClick(Event event);
    }
}
