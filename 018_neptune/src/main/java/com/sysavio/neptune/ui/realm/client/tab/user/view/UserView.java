/*
 * Runs the user-management screen as one lazily built GWT view whose single content panel holds a
 * user table, a user form or an external-user view at any time. Anchor strings drive navigation.
 * setWidgetAnchor clears the panel, loads the user configuration once and caches it, then matches
 * the anchor's leading token to choose and fill a widget. getAnchor turns the widget now in the
 * panel back into an anchor. Clicks and commits in child widgets reach the inner handler classes,
 * which swap the panel content and fire anchor-change events. The configuration, tableView, form,
 * view and container fields are shared across these paths. tableView exists only after the first
 * successful configuration fetch.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.i18n.RealmMessages;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiService;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiServiceAsync;
import com.sysavio.neptune.ui.realm.client.tab.user.view.external.ExternalUserRecord;
import com.sysavio.neptune.ui.realm.client.tab.user.view.external.ExternalUserView;
import com.sysavio.neptune.ui.realm.client.tab.user.view.external.ExternalUserViewEvent;
import com.sysavio.neptune.ui.realm.client.tab.user.view.external.ExternalUserViewEventHandler;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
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
 * The <code>UserView</code> class is a view that allows the user to manage
 * user accounts.
 * 
 * Three types of widget can appear in the view panel of this user view.
 * 1) User table - Contains a list of users, and links to UserForm.
 *                 Can be used to edit existing users, delete users, or add new users.
 * 2) User Form  - Contains a form for editing individual users.
 *                 Can be invoked from the user table to edit an existing user,
 *                 or add a new user.
 * 3) External user view - Used to create users from external user records.
 * 
 * The type of widget that is currently appearing in the view is called the
 * current view.
 */
public class UserView extends LazyView {

    /**
     * Root layout returned by createWidget. Its style name switches between the list and detail
     * styles as the header changes.
     */
    private VerticalPanel mainPanel;
    private HeaderPanel headerPanel;
    /**
     * Holds the current widget. A null widget here means a blank view.
     */
    private SimplePanel widgetPanel;
    /**
     * Built only in the success callback of getUserConfiguration, so it stays null until the
     * configuration has loaded once.
     */
    private UserTableView tableView;
    /**
     * One indicator instance, also handed to the table view, so table and view calls show and hide
     * the same popup.
     */
    private BusyIndicator busyIndicator = new BusyIndicator(this);

    /**
     * Created on first use by getService.
     */
    private UserUiServiceAsync service;

    private RealmMessages messages;
    private RealmConstants constants;
    /**
     * Cached after the first successful fetch. A non-null value also means tableView and its
     * handlers already exist.
     */
    private UiUserConfiguration configuration;

    private static final String STYLE_NAME = "realm-UserView";

    private static final String STYLE_LIST_VIEW = "listView";
    private static final String STYLE_DETAIL_VIEW = "detailView";

    private static final String STYLE_WIDGET_PANEL = "realm-UserView-widgetPanel";

    /**
     * Leading anchor tokens that select the form or external view. Any other anchor goes to the
     * table.
     */
    private static final String CREATE_VIEW_TOKEN = "Create";
    private static final String EDIT_VIEW_TOKEN = "Edit";
    private static final String CREATE_EXTERNAL_VIEW_TOKEN = "CreateExternal";

    /**
     * Separates a view token from the rest of the anchor, as in "Edit?" followed by the tokenized
     * pairs.
     */
    private static final String VIEW_TOKEN_SEPARATOR = "?";
    /**
     * Tokens read from an Edit anchor. The id token is checked before userName.
     */
    private static final String RECORD_KEY_TOKEN = "id";
    private static final String USERNAME_TOKEN = "userName";
    private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";
    private static final String USER_IMAGE_URL = "neptune_framework/images/ico_admin.png";

    /**
     * Wraps widgetPanel and shows the error messages. Created in createWidget.
     */
    private ResizableContainer container;

    /**
     * Last form created. It is kept so its buttons can still be hidden after another widget
     * replaces it.
     */
    private UserForm form;
    /**
     * Replaced on each call to showExternalUserView and never set back to null.
     */
    private ExternalUserView view; // currently displayed external user view
                                   // widget

    /**
     * Constructs an empty user view.
     */
    public UserView() {
        // Applied to the LazyView itself at construction, before its inner widget is built.
        addStyleName(STYLE_NAME);
    }

    /**
     * Displays a blank widget in the view panel.
     */
    public void reset() {
        // Nothing to reset if the widget has not been created yet.
        if (getWidget() == null)
            return;

        // Order matters: the panel is blanked first, then the table's own state, buttons and error
        // message are cleared, and the container is resized to the now-empty content.
        setWidgetInPanel(null);
        if (tableView != null)
            tableView.reset();

        updateButtonForListView();
        // Same container.reset that hideErrorMessage uses, so any shown error is removed here too.
        container.reset();
        container.updateSize();
    }

    /**
     * Displays the user table view widget.
     */
    public void showTable(final boolean showFirstPage) {

        // Must come before the container and header calls below, which use fields that
        // createWidget assigns.
        ensureWidget();
        hideErrorMessage();
        hideHeaderPanel();

        // With a cached configuration this callback runs at once; otherwise it runs after the
        // server round trip.
        getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {

            // getUserConfiguration has already shown the error and blanked the panel before this
            // runs.
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Handled in getUserConfiguration method
            }

            @Override
            public void onNeptuneSuccess(UiUserConfiguration result) {
                // The table is put in the panel and headed before it is refreshed.
                showTableView();
                tableView.refresh(showFirstPage);
            }
        });
    }

    /**
     * Returns true if user view is currently showing the user table view
     * 
     * @return true if user view is currently showing the user table view
     */
    public boolean isShowingTable() {
        // A blank panel also counts as the table, so this returns true before the configuration
        // has loaded.
        Widget widget = getWidgetInPanel();
        if (widget == null || widget == tableView)
            return true;

        return false;
    }

    @Override
    protected Widget createWidget() {
        mainPanel = new VerticalPanel();
        mainPanel.setStyleName(STYLE_LIST_VIEW);

        // Header starts empty and hidden. The show and hide helpers below toggle it.
        headerPanel = new HeaderPanel("");
        headerPanel.setVisible(false);
        mainPanel.add(headerPanel);

        widgetPanel = new SimpleContainer();
        widgetPanel.addStyleName(STYLE_WIDGET_PANEL);
        mainPanel.add(widgetPanel);

        // The container wraps widgetPanel. It is added to mainPanel after widgetPanel and placed
        // below the header.
        container = new ResizableContainer(widgetPanel, null, null);

        mainPanel.add(container);
        // Lets the container allow for the header's height when it sizes itself.
        container.addHeightOffsettingWidget(headerPanel);
        return mainPanel;
    }

    private void showBusyIndicator() {
        busyIndicator.center();
    }

    private void hideBusyIndicator() {
        busyIndicator.hide();
    }

    private void showErrorMessage(String message) {
        // A null message becomes an empty string before it reaches the container.
        if (message == null)
            message = "";

        container.setErrorMessage(message);
    }

    private void hideErrorMessage() {
        container.reset();
    }

    private void showHeaderPanel(String heading, String styleName) {
        headerPanel.setLabel(heading);
        headerPanel.setVisible(true);
        mainPanel.setStyleName(styleName);
    }

    /**
     * Variant with an icon. A new Image is built each call. Neither hideHeaderPanel nor the
     * two-argument overload removes it.
     */
    private void showHeaderPanel(String heading, String styleName, String imageUrl) {
        headerPanel.setLabel(heading);
        Image image = new Image(imageUrl);
        image.setStyleName(STYLE_HEADER_IMAGE);
        headerPanel.setImage(image);
        headerPanel.setVisible(true);
        mainPanel.setStyleName(styleName);
    }

    /**
     * Also restores the list style on the root panel, whichever style the header was shown with.
     */
    private void hideHeaderPanel() {
        headerPanel.setLabel("");
        headerPanel.setVisible(false);
        mainPanel.setStyleName(STYLE_LIST_VIEW);
    }

    /**
     * Deferred-binding RPC proxy, created on the first call and reused afterwards.
     */
    private UserUiServiceAsync getService() {
        if (service == null) {
            service = (UserUiServiceAsync) GWT.create(UserUiService.class);
        }
        return service;
    }

    /**
     * Same lazy GWT.create pattern for the localized constants and messages.
     */
    private RealmConstants getConstants() {
        if (constants == null)
            constants = (RealmConstants) GWT.create(RealmConstants.class);

        return constants;
    }

    private RealmMessages getMessages() {
        if (messages == null)
            messages = (RealmMessages) GWT.create(RealmMessages.class);

        return messages;
    }

    /**
     * Retrieves the system-wide user configuration, and initializes the user
     * table, for when it is needed.
     */
    private void getUserConfiguration(final AsyncCallback<UiUserConfiguration> callback) {

        // A cached configuration answers at once, without a server call or busy indicator, so the
        // table and its handlers are built only once.
        if (configuration != null) {
            callback.onSuccess(configuration);
            return;
        }

        showBusyIndicator();

        getService().getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // On failure: hide the indicator, show the localized error, blank the panel, then
                // pass the failure on to the caller's callback.
                hideBusyIndicator();
                String errorMessage = caught.getLocalizedMessage();
                showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("getUserConfigurationFailure",
                         getMessages().getUserConfigurationFailure(errorMessage), errorMessage));
                setWidgetInPanel(null);
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiUserConfiguration result) {
                hideBusyIndicator();
                // Cached before the table is built, so later calls take the shortcut above.
                configuration = result;

                // The table shares this view's busy indicator and container, so its errors and
                // loading state appear in the same places.
                tableView = new UserTableView(result, busyIndicator, container);

                // One handler instance serves record clicks, table button events and anchor
                // changes.
                TableEventHandler eventHandler = new TableEventHandler();
                tableView.addRecordClickHandler(eventHandler);
                tableView.addUserTableViewEventHandler(eventHandler);
                tableView.addViewAnchorChangeHandler(eventHandler);

                // The table becomes the panel content here. Callers such as showWidgetForAnchor
                // may replace it right afterwards.
                setWidgetInPanel(tableView);
                callback.onSuccess(configuration);
            }
        });

    }

    /**
     * Returns an "anchor" representing the current state of the user view. The
     * view will be one of the following depending on what widget is in the
     * panel:
     * 
     * a) widget is a user table widget - Anchor for user table with current
     * table state.
     * 
     * b) widget is a user form - Edit token with the id token for an existing
     * user, or the Create token for a new user.
     * 
     * c) widget is an external user view - CreateExternal token followed by
     * the anchor of the external user view.
     * 
     * d) no widget is in the view - Empty string.
     */
    @Override
    public String getAnchor() {
        // Examples: a form for a new user gives "Create". A saved user gives "Edit?" plus the
        // tokenizer output for its id. An external view whose anchor is "abc" gives
        // "CreateExternal?abc". With no tableView and an empty panel, no branch matches and the
        // result is "".
        String anchor = null;
        Widget widget = getWidgetInPanel();

        if (tableView != null && widget == tableView) {
            anchor = tableView.getAnchor();
        } else if (widget instanceof UserForm) {
            UserForm form = (UserForm) widget;

            UiUserKey key = form.getUser().getKey();
            // An unassigned key marks a new, unsaved user, so no id goes into the anchor.
            if (!key.isValueAssigned()) {
                anchor = CREATE_VIEW_TOKEN;
            } else {
                Map<String, String> tokens = new HashMap<String, String>();
                tokens.put(RECORD_KEY_TOKEN, key.toString());

                anchor = new StringBuilder(EDIT_VIEW_TOKEN).append(VIEW_TOKEN_SEPARATOR)
                         .append(new AnchorTokenizer().buildAnchor(tokens))
                         .toString();
            }
        } else if (widget instanceof ExternalUserView) {
            ExternalUserView view = (ExternalUserView) widget;
            anchor = new StringBuilder(CREATE_EXTERNAL_VIEW_TOKEN).append(VIEW_TOKEN_SEPARATOR)
                     .append(view.getAnchor())
                     .toString();
        } else {
            anchor = "";
        }

        return anchor;
    }

    /**
     * Shows the widget for the given anchor once the user configuration is
     * available.
     */
    @Override
    protected void setWidgetAnchor(final String anchor) {

        // Clears the old widget before the possibly slow configuration fetch. It does nothing if
        // the widget has not been created.
        reset();

        getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Handled in getUserConfiguration method
            }

            @Override
            public void onNeptuneSuccess(UiUserConfiguration result) {
                // Runs only after a configuration is available, so configuration and tableView are
                // non-null inside showWidgetForAnchor.
                showWidgetForAnchor(anchor);
            }

        });
    }

    /**
     * Shows the appropriate widget to display for the given anchor.
     */
    private void showWidgetForAnchor(String anchor) {
        // Matching needs the exact token or the token plus "?". So "CreateExternal?abc" never
        // matches the Create check, and the order of these tests is not significant.
        if (isAnchorForView(CREATE_EXTERNAL_VIEW_TOKEN, anchor)) {
            // Table and form buttons are hidden before any non-table widget is shown from an
            // anchor.
            clearButtons();
            showWidgetForCreateExternalAnchor(anchor);

        } else if (isAnchorForView(CREATE_VIEW_TOKEN, anchor)) {
            clearButtons();
            showWidgetForCreateAnchor(anchor);

        } else if (isAnchorForView(EDIT_VIEW_TOKEN, anchor)) {
            clearButtons();
            showWidgetForEditAnchor(anchor);

        } else {
            // Every other anchor, including null or "", goes to the table, which reads the anchor
            // itself.
            showTableView();
            tableView.setAnchor(anchor);
        }
    }

    /**
     * Returns true if the given anchor indicates a request for the given view.
     * 
     * @param viewToken
     *            the view that we are looking for in the given anchor.
     */
    private boolean isAnchorForView(String viewToken, String anchor) {
        // Example with viewToken "Edit": "Edit" and "Edit?abc" match, while "Editor" and null do
        // not.
        if (anchor != null && (anchor.equals(viewToken) || anchor.startsWith(new StringBuilder(viewToken).append(VIEW_TOKEN_SEPARATOR).toString()))) {
            return true;
        }
        return false;
    }

    private void showWidgetForCreateExternalAnchor(String anchor) {
        // Checks the view and create permissions. When refused, an error is shown and no widget is
        // placed.
        if (!verifyAuthorization("UserManagement_View", "UserManagement_Create"))
            return;

        // External creation is offered only when the configuration is in external mode.
        if (!configuration.isExternalMode()) {
            showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("createExternalUserInvalidModeError",
                     getConstants().createExternalUserInvalidModeError()));

            return;
        }
        // Strips the prefix so the external view receives only its own part. For example,
        // "CreateExternal?abc" becomes "abc".
        anchor = getAnchorForView(CREATE_EXTERNAL_VIEW_TOKEN, anchor);
        ExternalUserView view = showExternalUserView();
        view.setAnchor(anchor);
    }

    private void showWidgetForCreateAnchor(String anchor) {
        if (!verifyAuthorization("UserManagement_View", "UserManagement_Create"))
            return;

        // In external mode, internal creation is allowed only when the configuration permits it.
        // Anything after "Create" in the anchor is ignored.
        if (configuration.isExternalMode() && !configuration.isCreateInternalUserAllowed()) {
            showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("createUserInvalidModeError",
                     getConstants().createUserInvalidModeError()));

            return;
        }

        showUserFormForCreate();
    }

    private void showWidgetForEditAnchor(String anchor) {
        if (!verifyAuthorization("UserManagement_View"))
            return;

        // Example: "Edit?abc" becomes "abc", which the tokenizer then splits into a token map.
        anchor = getAnchorForView(EDIT_VIEW_TOKEN, anchor);
        Map<String, String> tokens = new AnchorTokenizer().parseAnchor(anchor);

        // An id token wins over a userName token. An anchor with neither gets the invalid-anchor
        // error.
        if (tokens.containsKey(RECORD_KEY_TOKEN)) {
            // A RuntimeException from parsing the key, or one thrown while starting the lookup,
            // becomes the invalid-anchor error instead of escaping.
            try {
                String keyValue = tokens.get(RECORD_KEY_TOKEN);

                UiUserKey key = UiUserKey.parse(keyValue);
                showUserByKey(key);
            } catch (RuntimeException caught) {
                showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("viewUserInvalidAnchorError",
                         getConstants().viewUserInvalidAnchorError()));
            }
        } else if (tokens.containsKey(USERNAME_TOKEN)) {
            final String userName = tokens.get(USERNAME_TOKEN);
            showUserByUserName(userName);
        } else {
            showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("viewUserInvalidAnchorError",
                     getConstants().viewUserInvalidAnchorError()));
        }
    }

    private void showUserByKey(final UiUserKey key) {
        showBusyIndicator();

        getService().getUser(key, new NeptuneAsyncCallback<UiUser>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                // A key without an id is reported with an empty id string in the error message.
                String idValue = key.getId() != null ? key.getId().toString() : "";
                String errorMessage = caught.getLocalizedMessage();
                
                showErrorMessage(getMessages().getUserFailure(idValue, errorMessage));
            }

            @Override
            public void onNeptuneSuccess(UiUser result) {
                hideBusyIndicator();
                showUserFormForEdit(result);
            }

        });
    }

    /**
     * Same flow as showUserByKey, but the lookup uses the user name, which also appears in the
     * failure message.
     */
    private void showUserByUserName(final String userName) {
        showBusyIndicator();

        getService().getUser(userName, new NeptuneAsyncCallback<UiUser>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                String errorMessage = caught.getLocalizedMessage();
                showErrorMessage(getMessages().getUserByNameFailure(userName, errorMessage));
            }

            @Override
            public void onNeptuneSuccess(UiUser result) {
                hideBusyIndicator();
                showUserFormForEdit(result);
            }

        });
    }

    /**
     * Passes all the given permissions to ClientAuthorizationManager. On refusal it shows the
     * unauthorized error and returns false, so callers simply return.
     */
    private boolean verifyAuthorization(String... permissions) {
        if (!ClientAuthorizationManager.isAuthorized(permissions)) {
            showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("unauthorizedAccessError",
                     getConstants().unauthorizedAccessError()));
            return false;
        }

        return true;
    }

    private String getAnchorForView(String viewToken, String anchor) {
        // Expects an anchor that begins with viewToken, as isAnchorForView has checked. Example:
        // "Edit?abc" becomes "?abc" and then "abc", and "Edit" becomes "".
        anchor = anchor.substring(viewToken.length());
        if (anchor.startsWith(VIEW_TOKEN_SEPARATOR))
            anchor = anchor.substring(VIEW_TOKEN_SEPARATOR.length());

        return anchor;
    }

    private void fireViewAnchorChange() {
        // Recomputes the anchor from whatever widget is now in the panel, so call it only after
        // the new widget is set.
        fireViewAnchorChangeEvent(getAnchor());
    }

    private Widget getWidgetInPanel() {
        // Null before createWidget has run.
        if (widgetPanel == null)
            return null;

        return widgetPanel.getWidget();
    }

    private void setWidgetInPanel(Widget widget) {
        widgetPanel.setWidget(widget);
    }

    /**
     * Needs tableView to exist. The anchor event fires after the table is back in the panel, so it
     * carries the table's anchor; the list buttons are restored last.
     */
    private void returnToTableView(boolean showFirstPage) {
        hideErrorMessage();
        showTableView();
        tableView.refresh(showFirstPage);
        fireViewAnchorChange();
        updateButtonForListView();
    }

    private void showTableView() {
        // The table heading is the one that carries the user icon.
        setWidgetInPanel(tableView);
        showHeaderPanel(MessageBundleUtil.getAdminLocaleLabel("userListViewHeading", getConstants().userListViewHeading()),
                 STYLE_LIST_VIEW, USER_IMAGE_URL);
    }

    private ExternalUserView showExternalUserView() {
        // A new external view is built each time, with one handler for its commit, cancel, anchor
        // and sub-view events.
        view = new ExternalUserView(configuration, container);

        ExternalUserViewHandler handler = new ExternalUserViewHandler();
        view.addViewCommitHandler(handler);
        view.addViewCancelHandler(handler);
        view.addViewAnchorChangeHandler(handler);
        view.addViewEventHandler(handler);

        setWidgetInPanel(view);
        // The header stays hidden until the external view reports which sub-view it shows.
        hideHeaderPanel();

        return view;
    }

    private UserForm showUserFormForCreate() {
        // A fresh UiUser. In hybrid mode it starts marked as externally authenticated. The form is
        // never read-only for creation.
        UiUser userToCreate = new UiUser();
        userToCreate.setExternallyAuthenticated(configuration.isHybridMode());
        form = new UserForm(configuration, userToCreate, false, container);
        FormEventHandler eventHandler = new FormEventHandler();
        form.addViewCancelHandler(eventHandler);
        form.addViewCommitHandler(eventHandler);

        setWidgetInPanel(form);
        showHeaderPanel(MessageBundleUtil.getAdminLocaleLabel("userCreateHeading", getConstants().userCreateHeading()),
                 STYLE_DETAIL_VIEW);

        return form;
    }

    private UserForm showUserFormForEdit(UiUser user) {
        // Read-only status is decided per user before the form is built. See isReadOnly.
        boolean readOnly = isReadOnly(user);

        form = new UserForm(configuration, user, readOnly, container);
        FormEventHandler eventHandler = new FormEventHandler();
        form.addViewCancelHandler(eventHandler);
        form.addViewCommitHandler(eventHandler);

        setWidgetInPanel(form);
        // The heading is the localized edit label with the user's name appended directly.
        showHeaderPanel(new StringBuilder().append(MessageBundleUtil.getAdminLocaleLabel("userEditHeading", getConstants().userEditHeading()))
                 .append(user.getUserName()).toString(), STYLE_DETAIL_VIEW);

        return form;
    }

    private boolean isReadOnly(UiUser user) {
        // Without both view and modify permission, every user opens read-only.
        if (!ClientAuthorizationManager.isAuthorized("UserManagement_View", "UserManagement_Modify")) {
            return true;
        }

        // admin users can only be edited by themselves
        if (user.isAdminUser()) {
            // An admin user opens editable only for the logged-in user with the same name. A null
            // current user name makes it read-only.
            String currentUser = ClientAuthorizationManager.getSecurity().getUsername();
            if (currentUser == null || !(currentUser.equals(user.getUserName()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Registered once on the single tableView, so it outlives forms and external views shown in
     * between.
     */
    private final class TableEventHandler implements RecordClickHandler<UserRecord>, UserTableViewEventHandler, ViewAnchorChangeHandler {

        @Override
        public void onRecordClick(RecordClickEvent<UserRecord> event) {
            hideErrorMessage();

            // Unlike verifyAuthorization, a missing permission here is ignored silently, without
            // any message.
            if (!ClientAuthorizationManager.isAuthorized("UserManagement_View")) {
                return;
            }

            final UserRecord record = event.getRecord();

            showBusyIndicator();
            getService().getUser(record.getKey(), new NeptuneAsyncCallback<UiUser>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    hideBusyIndicator();
                    UiUserKey key = record.getKey();
                    String idValue = key.getId() != null ? key.getId().toString() : "";
                    String msg = caught.getLocalizedMessage();
                    // A failed load reports through a browser alert and leaves the table in place,
                    // not in the container's error area.
                    Window.alert(getMessages().getUserFailure(idValue, msg));
                }

                @Override
                public void onNeptuneSuccess(UiUser result) {
                    hideBusyIndicator();
                    showUserFormForEdit(result);
                    // Fired after the form is in the panel, so the new anchor is the Edit anchor
                    // for that user.
                    fireViewAnchorChange();
                }
            });
        }

        @Override
        public void onCreateExternalButtonClick(UserTableViewEvent event) {
            hideErrorMessage();
            ExternalUserView view = showExternalUserView();
            // The external view opens on its own table, and false is passed on to it.
            view.showTable(false);
            fireViewAnchorChange();
        }

        @Override
        public void onCreateButtonClick(UserTableViewEvent event) {
            hideErrorMessage();
            showUserFormForCreate();
            fireViewAnchorChange();
        }

        @Override
        public void onDeleteButtonClick(UserTableViewEvent event) {
            hideErrorMessage();

            final List<UserRecord> records = tableView.getSelectedRecords();
            // An empty selection shows an error without asking for confirmation or calling the
            // server. A declined confirmation also does nothing.
            if (records.size() == 0) {
                container.setErrorMessage(MessageBundleUtil.getAdminLocaleLabel("noUserCheckBoxSelectedError",
                         getConstants().noUserCheckBoxSelectedError()));
                return;
            }

            if (!Window.confirm(MessageBundleUtil.getAdminLocaleLabel("userDeleteConfirmation",
                     getConstants().userDeleteConfirmation()))) {
                return;
            }

            // Only the selected keys are sent, in one deleteUsers call.
            List<UiUserKey> userKeys = new ArrayList<UiUserKey>();
            for (UserRecord record : records) {
                userKeys.add(record.getKey());
            }

            showBusyIndicator();
            getService().deleteUsers(userKeys, new NeptuneAsyncCallback<Void>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    hideBusyIndicator();
                    container.setErrorMessage(getMessages().deleteUsersFailure(caught.getLocalizedMessage()));
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    hideBusyIndicator();
                    // After deletion the table refreshes without the first-page flag.
                    tableView.refresh(false);
                }

            });
        }

        @Override
        public void onAnchorChange(ViewAnchorChangeEvent event) {
            // Any table anchor change clears the error. The anchor event is passed up only while
            // the table is the panel content, because the same table instance stays alive behind
            // forms.
            hideErrorMessage();

            // Only fire view anchor change events for changes that occur in the
            // table widget.
            if (getWidgetInPanel() == tableView) {
                fireViewAnchorChange();
            }
        }
    }

    /**
     * Handles one external view's events. Commit and cancel both return to the table with the same
     * flag.
     */
    private final class ExternalUserViewHandler implements ExternalUserViewEventHandler, ViewCommitHandler<ExternalUserRecord>, ViewCancelHandler,
             ViewAnchorChangeHandler {
        @Override
        public void onCommit(ViewCommitEvent<ExternalUserRecord> event) {
            returnToTableView(false);
        }

        @Override
        public void onCancel(ViewCancelEvent event) {
            returnToTableView(false);
        }

        /**
         * The guard checks only that an external view is in the panel, not which instance.
         */
        @Override
        public void onAnchorChange(ViewAnchorChangeEvent event) {
            // Only fire view anchor change events for changes that occur in the
            // external user view widget.
            if (getWidgetInPanel() instanceof ExternalUserView) {
                fireViewAnchorChange();
            }
        }

        /**
         * These three callbacks keep the header in step with the external view's sub-state: hidden
         * when blank, list heading for its table, detail heading for a single external user.
         */
        @Override
        public void onShowBlankWidget(ExternalUserViewEvent event) {
            // Only hide view heading for changes that occur in the external
            // user view widget.
            if (getWidgetInPanel() instanceof ExternalUserView) {
                hideHeaderPanel();
            }
        }

        @Override
        public void onShowTable(ExternalUserViewEvent event) {
            // Only update view heading for changes that occur in the external
            // user view widget.
            if (getWidgetInPanel() instanceof ExternalUserView) {
                showHeaderPanel(MessageBundleUtil.getAdminLocaleLabel("externalUserListViewHeading",
                         getConstants().externalUserListViewHeading()), STYLE_LIST_VIEW);
            }
        }

        @Override
        public void onShowExternalUser(ExternalUserViewEvent event) {
            // Only update view heading for changes that occur in the external
            // user view widget.
            if (getWidgetInPanel() instanceof ExternalUserView) {
                showHeaderPanel(MessageBundleUtil.getAdminLocaleLabel("userCreateExternalHeading",
                         getConstants().userCreateExternalHeading()), STYLE_DETAIL_VIEW);
            }
        }

    }

    /**
     * Both saving and cancelling a form return to the table, refreshing with the same flag.
     */
    private final class FormEventHandler implements ViewCommitHandler<UiUser>, ViewCancelHandler {

        @Override
        public void onCommit(ViewCommitEvent<UiUser> event) {
            returnToTableView(false);
        }

        @Override
        public void onCancel(ViewCancelEvent event) {
            returnToTableView(false);
        }
    }

    /**
     * Used by reset and returnToTableView. It shows the table's create, external-create and delete
     * buttons and hides the save and cancel buttons of any form or external view created earlier.
     * The null checks cover widgets never built.
     */
    private void updateButtonForListView() {
        if (tableView != null) {
            tableView.showCreateButton();
            tableView.showCreateExternalButton();
            tableView.showDeleteButton();
        }

        if (form != null) {
            if (form.getCancelButton() != null) {
                form.getCancelButton().setVisible(false);
            }

            if (form.getSaveButton() != null) {
                form.getSaveButton().setVisible(false);
            }
        }

        if (view != null && view.getExternalUserForm() != null) {
            if (view.getExternalUserForm().getSaveButton() != null) {
                view.getExternalUserForm().getSaveButton().setVisible(false);
            }
            if (view.getExternalUserForm().getCancelButton() != null) {
                view.getExternalUserForm().getCancelButton().setVisible(false);
            }
        }

        if (view != null) {
            if (view.getExternalTableView() != null) {
                if (view.getExternalTableView().getCancelButton() != null) {
                    view.getExternalTableView().getCancelButton().setVisible(false);
                }
            }
        }
    }

    /**
     * Same as updateButtonForListView, except the table's buttons are hidden too. It runs before
     * showWidgetForAnchor shows a form or external view.
     */
    private void clearButtons() {
        if (tableView != null) {
            tableView.hideCreateButton();
            tableView.hideCreateExternalButton();
            tableView.hideDeleteButton();
        }
        if (form != null) {
            if (form.getCancelButton() != null) {
                form.getCancelButton().setVisible(false);
            }

            if (form.getSaveButton() != null) {
                form.getSaveButton().setVisible(false);
            }

        }

        if (view != null && view.getExternalUserForm() != null) {
            if (view.getExternalUserForm().getSaveButton() != null) {
                view.getExternalUserForm().getSaveButton().setVisible(false);
            }
            if (view.getExternalUserForm().getCancelButton() != null) {
                view.getExternalUserForm().getCancelButton().setVisible(false);
            }
        }
        if (view != null) {
            if (view.getExternalTableView() != null) {
                if (view.getExternalTableView().getCancelButton() != null) {
                    view.getExternalTableView().getCancelButton().setVisible(false);
                }
            }
        }
    }
}
