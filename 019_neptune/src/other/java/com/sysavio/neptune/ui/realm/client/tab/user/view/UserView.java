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
 * The user view selects and construct the sub-views required to show the user view and edits.
 */
public class UserView extends LazyView {

	/**
	 * The main panel.
	 */
	private VerticalPanel mainPanel;

	/**
	 * The header panel.
	 */
	private HeaderPanel headerPanel;

	/**
	 * The widget panel.
	 */
	private SimplePanel widgetPanel;

	/**
	 * The user table view.
	 */
	private UserTableView tableView;

	/**
	 * The busy indicator.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator(this);

	/**
	 * The user user interface service.
	 */
	private UserUiServiceAsync service;

	/**
	 * The user messages.
	 */
	private RealmMessages messages;

	/**
	 * The user constants.
	 */
	private RealmConstants constants;

	/**
	 * The user configuration.
	 */
	private UiUserConfiguration configuration;

	/**
	 * The style name for this view.
	 */
	private static final String STYLE_NAME = "realm-UserView";

	/**
	 * The list view style.
	 */
	private static final String STYLE_LIST_VIEW = "listView";

	/**
	 * The detail view style.
	 */
	private static final String STYLE_DETAIL_VIEW = "detailView";

	/**
	 * The style name for the header panel.
	 */
	private static final String STYLE_HEADER_PANEL = "realm-UserView-headerPanel";

	/**
	 * The style name for the widget panel.
	 */
	private static final String STYLE_WIDGET_PANEL = "realm-UserView-widgetPanel";

	/**
	 * The Create view token.
	 */
	private static final String CREATE_VIEW_TOKEN = "Create";

	/**
	 * The edit view token.
	 */
	private static final String EDIT_VIEW_TOKEN = "Edit";

	/**
	 * The Create External view token.
	 */
	private static final String CREATE_EXTERNAL_VIEW_TOKEN = "CreateExternal";

	/**
	 * The view token separator.
	 */
	private static final String VIEW_TOKEN_SEPARATOR = "?";

	/**
	 * The record key token.
	 */
	private static final String RECORD_KEY_TOKEN = "id";

	/**
	 * The user name token.
	 */
	private static final String USERNAME_TOKEN = "userName";

	/**
	 * Style name for an image in the header panel.
	 */
	private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";

	/**
	 * The image URL.
	 */
	private static final String USER_IMAGE_URL = "neptune_framework/images/ico_admin.png";

	private ResizableContainer container;

	private UserForm form;

	private ExternalUserView view;

	/**
	 * Constructs the UserView.
	 */
	public UserView() {
		addStyleName(STYLE_NAME);

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#reset()
	 */
	@Override
	public void reset() {
		// getWidget() is null until createWidget() has run, and then container and widgetPanel are
		// null too, so returning here avoids dereferencing them below.
		if (getWidget() == null) {
			return;
		}

		setWidgetInPanel(null);

		if (tableView != null) {
			tableView.reset();
		}

		updateButtonForListView();

		// container.reset() also clears any error message, because hideErrorMessage() relies on
		// the same call.
		container.reset();
		container.updateSize();
	}

	/**
	 * Causes the table to be shown, typically after being restored to the screen.
	 * 
	 * @param showFirstPage
	 *            true if the first page of results should be shown; otherwise, the currently selected range will be
	 *            preserved if possible.
	 */
	public void showTable(final boolean showFirstPage) {
		// make sure the user view has been setup properly
		ensureWidget();

		hideErrorMessage();
		hideHeaderPanel();

		// The table view is only built inside the configuration callback, so tableView can still
		// be null here; showing and refreshing it must wait for onNeptuneSuccess.
		getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {

			@Override
			public void onNeptuneFailure(final Throwable caught) {
			}

			@Override
			public void onNeptuneSuccess(final UiUserConfiguration result) {
				showTableView();
				tableView.refresh(showFirstPage);
			}
		});
	}

	/**
	 * Indicates whether the table is currently being shown.
	 * 
	 * @return true if the table is currently being displayed.
	 */
	public boolean isShowingTable() {
		Widget widget = getWidgetInPanel();
		// An empty panel also counts as showing the table, so this returns false only when another
		// widget is in the panel.
		if (widget != null && widget != tableView) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#createWidget()
	 */
	@Override
	protected Widget createWidget() {
		// create a vertical panel as the root widget of the view. This
		// panel will have any resizing done on it
		mainPanel = new VerticalPanel();
		mainPanel.setStyleName(STYLE_LIST_VIEW);

		// The header starts hidden and empty. Each view fills it when it is shown.
		headerPanel = new HeaderPanel("");
		headerPanel.setVisible(false);
		mainPanel.add(headerPanel);

		widgetPanel = new SimpleContainer();
		widgetPanel.addStyleName(STYLE_WIDGET_PANEL);
		mainPanel.add(widgetPanel);

		container = new ResizableContainer(widgetPanel, null, null);
		mainPanel.add(container);
		// The container subtracts the header's height when sizing the widget panel, so showing or
		// hiding the header changes the space left for content.
		container.addHeightOffsettingWidget(headerPanel);
		return mainPanel;
	}

	/**
	 * Shows a busy indicator for this view.
	 */
	private void showBusyIndicator() {
		// The busy indicator is centered over this view, and every server call below hides it in
		// both outcomes.
		busyIndicator.center();
	}

	/**
	 * Hides the busy indicator for this view.
	 */
	private void hideBusyIndicator() {
		busyIndicator.hide();
	}

	/**
	 * Shows the error message in this view.
	 * 
	 * @param message
	 *            the error message to show.
	 */
	private void showErrorMessage(String message) {
		// A null message is replaced by "", so the container always receives a string.
		if (message == null) {
			message = "";
		}

		container.setErrorMessage(message);
	}

	/**
	 * Hides the error message from this view.
	 */
	private void hideErrorMessage() {
		container.reset();
	}

	/**
	 * Shows the header for this panel.
	 * 
	 * @param heading
	 *            the heading text.
	 */
	private void showHeaderPanel(final String heading, final String styleName) {
		headerPanel.setLabel(heading);
		headerPanel.setVisible(true);
		mainPanel.setStyleName(styleName);
	}

	private void showHeaderPanel(final String heading, final String styleName, final String imageUrl) {
		headerPanel.setLabel(heading);
		Image image = new Image(USER_IMAGE_URL);
		image.setStyleName(STYLE_HEADER_IMAGE);
		headerPanel.setImage(image);
		headerPanel.setVisible(true);
		mainPanel.setStyleName(styleName);
	}

	/**
	 * Hides the header for this panel.
	 */
	private void hideHeaderPanel() {
		headerPanel.setLabel("");
		headerPanel.setVisible(false);
		mainPanel.setStyleName(STYLE_LIST_VIEW);
	}

	/**
	 * Returns the user service.
	 * 
	 * @return the user service.
	 */
	private UserUiServiceAsync getService() {
		// The service proxy is created on first use and reused after that. The same applies to the
		// constants and messages below.
		if (service == null) {
			service = (UserUiServiceAsync) GWT.create(UserUiService.class);
		}

		return service;
	}

	/**
	 * Returns the constants.
	 * 
	 * @return the constants.
	 */
	private RealmConstants getConstants() {
		if (constants == null) {
			constants = (RealmConstants) GWT.create(RealmConstants.class);
		}

		return constants;
	}

	/**
	 * Returns the messages.
	 * 
	 * @return the messages.
	 */
	private RealmMessages getMessages() {
		if (messages == null) {
			messages = (RealmMessages) GWT.create(RealmMessages.class);
		}

		return messages;
	}

	/**
	 * Returns the user configuration. If this is the first call then it loads the configuration from the server.
	 * 
	 * @param callback
	 *            the callback handler.
	 */
	private void getUserConfiguration(final AsyncCallback<UiUserConfiguration> callback) {
		// Once loaded, the configuration is cached and the callback runs at once, before this
		// method returns. After a failure configuration stays null, so the next call asks the
		// server again.
		if (configuration != null) {
			callback.onSuccess(configuration);
			return;
		}

		showBusyIndicator();
		getService().getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {

			@Override
			public void onNeptuneFailure(final Throwable caught) {
				hideBusyIndicator();
				String errorMessage = caught.getLocalizedMessage();
				showErrorMessage(getMessages().getUserConfigurationFailure(errorMessage));
				// After a failed load the panel is emptied so that only the error message is
				// shown.
				setWidgetInPanel(null);
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(final UiUserConfiguration result) {
				hideBusyIndicator();
				configuration = result;
				// The table view and its handlers are created only on the first successful load.
				// Later calls take the cached branch above and reuse this instance.
				tableView = new UserTableView(configuration, busyIndicator, container);
				TableEventHandler eventHandler = new TableEventHandler();
				tableView.addRecordClickHandler(eventHandler);
				tableView.addUserTableViewEventHandler(eventHandler);
				tableView.addViewAnchorChangeHandler(eventHandler);
				setWidgetInPanel(tableView);

				callback.onSuccess(configuration);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAnchor() {
		String anchor = null;
		Widget widget = getWidgetInPanel();

		// if the table view is currently being displayed
		if (tableView != null && widget == tableView) {
			anchor = tableView.getAnchor();
		}

		// if the user detail view is being displayed
		else if (widget instanceof UserForm) {
			UserForm form = (UserForm) widget;
			UiUserKey key = form.getUser().getKey();

			// for an edit form, include the record key in the anchor
			if (key.isValueAssigned()) {
				Map<String, String> tokens = new HashMap<String, String>();
				tokens.put(RECORD_KEY_TOKEN, key.toString());
				anchor = new StringBuilder(EDIT_VIEW_TOKEN).append(VIEW_TOKEN_SEPARATOR).append(
						new AnchorTokenizer().buildAnchor(tokens)).toString();
			}

			// for a create form, the anchor is just the view token
			else {
				anchor = CREATE_VIEW_TOKEN;
			}
		}

		// if the external user view is being displayed
		else if (widget instanceof ExternalUserView) {
			ExternalUserView view = (ExternalUserView) widget;

			anchor = new StringBuilder(CREATE_EXTERNAL_VIEW_TOKEN).append(VIEW_TOKEN_SEPARATOR).append(
					view.getAnchor()).toString();
		}

		else {
			anchor = "";
		}

		return anchor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setWidgetAnchor(final String anchor) {
		// reset the view to its default state
		reset();

		getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {

			@Override
			public void onNeptuneFailure(final Throwable caught) {
			}

			@Override
			public void onNeptuneSuccess(final UiUserConfiguration result) {
				showWidgetForAnchor(anchor);
			}
		});
	}

	/**
	 * Displays the appropriate widget for the given anchor.
	 * 
	 * @param anchor
	 *            the anchor identifying the widget to be displayed.
	 */
	private void showWidgetForAnchor(final String anchor) {
		// if the anchor is for creating an external user, show the external user view
		if (isAnchorForView(CREATE_EXTERNAL_VIEW_TOKEN, anchor)) {
			clearButtons();
			showWidgetForCreateExternalAnchor(anchor);
		}

		// if the anchor is for creating a user, show the user form for create
		else if (isAnchorForView(CREATE_VIEW_TOKEN, anchor)) {
			clearButtons();
			showWidgetForCreateAnchor(anchor);
		}

		// if the anchor is for editing a user, show the user form for edit
		else if (isAnchorForView(EDIT_VIEW_TOKEN, anchor)) {
			clearButtons();
			showWidgetForEditAnchor(anchor);
		}

		// if the anchor is for displaying the table view, show it
		else {
			// Any anchor that names no other view, including null or "", is passed to the table
			// view.
			showTableView();
			tableView.setAnchor(anchor);
		}
	}

	/**
	 * Indicates whether the anchor is for the specified view. This returns true if the anchor is the same as the view
	 * token or the anchor starts with the view token plus the anchor token separator.
	 * 
	 * @param viewToken
	 *            the view token.
	 * @param anchor
	 *            the anchor to check.
	 * @return true if the anchor is for the specified view, false otherwise.
	 */
	private boolean isAnchorForView(final String viewToken, final String anchor) {
		// A null anchor never matches. With view token "Edit", the anchors "Edit" and "Edit?id=5"
		// match, but "Editor" does not. Likewise "CreateExternal" does not match "Create", because
		// the separator must follow the token.
		if (anchor != null
				&& (anchor.equals(viewToken) || anchor.startsWith(new StringBuilder(viewToken).append(
						VIEW_TOKEN_SEPARATOR).toString()))) {
			return true;
		}

		return false;
	}

	/**
	 * Displays the external user view for the given anchor.
	 * 
	 * @param anchor
	 *            the anchor identifying the user to be displayed.
	 */
	private void showWidgetForCreateExternalAnchor(String anchor) {
		// check authorization
		if (!verifyAuthorization("UserManagement_View", "UserManagement_Create")) {
			return;
		}

		// External users can only be created when the configuration is in external mode.
		if (!configuration.isExternalMode()) {
			showErrorMessage(getConstants().createExternalUserInvalidModeError());
			return;
		}

		// strip the view token plus separator from the anchor
		anchor = getAnchorForView(CREATE_EXTERNAL_VIEW_TOKEN, anchor);

		// show the external user view
		ExternalUserView view = showExternalUserView();
		view.setAnchor(anchor);
	}

	/**
	 * Displays the appropriate widget for the given anchor.
	 * 
	 * @param anchor
	 *            the anchor identifying the widget to be displayed.
	 */
	private void showWidgetForCreateAnchor(final String anchor) {
		// check authorization
		if (!verifyAuthorization("UserManagement_View", "UserManagement_Create")) {
			return;
		}

		// check whether users can be created in this configuration
		if (configuration.isExternalMode() && !configuration.isCreateInternalUserAllowed()) {
			showErrorMessage(getConstants().createUserInvalidModeError());
			return;
		}

		// show the user form for create
		showUserFormForCreate();
	}

	/**
	 * Displays the edit form for the given anchor.
	 * 
	 * @param anchor
	 *            the anchor identifying the user to be displayed.
	 */
	private void showWidgetForEditAnchor(String anchor) {
		// check authorization
		if (!verifyAuthorization("UserManagement_View")) {
			return;
		}

		// strip the view token plus separator from the anchor
		anchor = getAnchorForView(EDIT_VIEW_TOKEN, anchor);

		// parse the anchor
		Map<String, String> tokens = new AnchorTokenizer().parseAnchor(anchor);

		// get the key anchor element
		if (tokens.containsKey(RECORD_KEY_TOKEN)) {
			// parse the key anchor element
			try {
				String keyValue = tokens.get(RECORD_KEY_TOKEN);
				UiUserKey key = UiUserKey.parse(keyValue);
				showUserByKey(key);
			}
			catch (RuntimeException e) {
				showErrorMessage(getConstants().viewUserInvalidAnchorError());
			}
		}

		// get the user name anchor element
		else if (tokens.containsKey(USERNAME_TOKEN)) {
			String userName = tokens.get(USERNAME_TOKEN);
			showUserByUserName(userName);
		}

		// otherwise show an error message
		else {
			showErrorMessage(getConstants().viewUserInvalidAnchorError());
		}
	}

	/**
	 * Shows the user for the given key.
	 * 
	 * @param key
	 *            the user key.
	 */
	private void showUserByKey(final UiUserKey key) {
		showBusyIndicator();

		getService().getUser(key, new NeptuneAsyncCallback<UiUser>() {

			@Override
			public void onNeptuneFailure(final Throwable caught) {
				hideBusyIndicator();

				// The key id may be null, in which case an empty id is passed to the failure
				// message.
				String idValue = key.getId() != null ? key.getId().toString() : "";
				String errorMessage = caught.getLocalizedMessage();
				showErrorMessage(getMessages().getUserFailure(idValue, errorMessage));
			}

			@Override
			public void onNeptuneSuccess(final UiUser result) {
				hideBusyIndicator();
				showUserFormForEdit(result);
			}
		});
	}

	/**
	 * Shows the user for the given user name.
	 * 
	 * @param userName
	 *            the user name.
	 */
	private void showUserByUserName(final String userName) {
		showBusyIndicator();

		getService().getUser(userName, new NeptuneAsyncCallback<UiUser>() {

			@Override
			public void onNeptuneFailure(final Throwable caught) {
				hideBusyIndicator();

				String errorMessage = caught.getLocalizedMessage();
				showErrorMessage(getMessages().getUserByNameFailure(userName, errorMessage));
			}

			@Override
			public void onNeptuneSuccess(final UiUser result) {
				hideBusyIndicator();
				showUserFormForEdit(result);
			}
		});
	}

	/**
	 * Verifies the user is authorized for the given permissions.
	 * 
	 * @param permissions
	 *            the value of one or more permission checks to perform.
	 * @return true if the user is authorized, false if the user is not authorized, in which case an error message is
	 *         shown.
	 */
	private boolean verifyAuthorization(final String... permissions) {
		if (!ClientAuthorizationManager.isAuthorized(permissions)) {
			showErrorMessage(getConstants().unauthorizedAccessError());
			return false;
		}

		return true;
	}

	/**
	 * Returns the anchor for the specified view given a whole anchor beginning with the view token.
	 * 
	 * @param viewToken
	 *            the view token.
	 * @param anchor
	 *            the entire anchor beginning with the view token.
	 * @return the anchor for the specified view, which is the portion of the anchor following the view token and
	 *         separator.
	 */
	private String getAnchorForView(final String viewToken, String anchor) {
		// Precondition: the anchor begins with viewToken, which isAnchorForView() has already
		// checked. For example, "Edit?id=5" becomes "id=5", and a bare "Edit" becomes "".
		anchor = anchor.substring(viewToken.length());
		if (anchor.startsWith(VIEW_TOKEN_SEPARATOR)) {
			anchor = anchor.substring(VIEW_TOKEN_SEPARATOR.length());
		}

		return anchor;
	}

	/**
	 * Fires an event for a change in the view anchor.
	 */
	private void fireViewAnchorChange() {
		fireViewAnchorChangeEvent(getAnchor());
	}

	/**
	 * Gets the widget from the widget panel.
	 * 
	 * @return the widget from the widget panel.
	 */
	private Widget getWidgetInPanel() {
		// Before createWidget() runs there is no panel, so null is returned.
		if (widgetPanel == null) {
			return null;
		}

		return widgetPanel.getWidget();
	}

	/**
	 * Sets the widget in the widget panel.
	 * 
	 * @param widget
	 *            the widget to set in the widget panel.
	 */
	private void setWidgetInPanel(final Widget widget) {
		// Requires createWidget() to have run, since widgetPanel is null before that.
		widgetPanel.setWidget(widget);
	}

	/**
	 * Returns to the default table view.
	 * 
	 * @param showFirstPage
	 *            true if the first page of results should be shown; otherwise, the currently selected range will be
	 *            preserved if possible.
	 */
	private void returnToTableView(final boolean showFirstPage) {
		// The table must be in the panel before fireViewAnchorChange(), because getAnchor() reads
		// whatever widget the panel holds. The buttons are restored last.
		hideErrorMessage();
		showTableView();
		tableView.refresh(showFirstPage);
		fireViewAnchorChange();
		updateButtonForListView();
	}

	/**
	 * Shows the default table view.
	 */
	private void showTableView() {
		setWidgetInPanel(tableView);
		showHeaderPanel(getConstants().userListViewHeading(), STYLE_LIST_VIEW, USER_IMAGE_URL);

	}

	/**
	 * Shows the external user view.
	 */
	private ExternalUserView showExternalUserView() {
		// Every call builds a new external view and replaces the view field, so the button helpers
		// below act on the latest one.
		view = new ExternalUserView(configuration, container);

		ExternalUserViewHandler handler = new ExternalUserViewHandler();
		view.addViewCommitHandler(handler);
		view.addViewCancelHandler(handler);
		view.addViewAnchorChangeHandler(handler);
		view.addViewEventHandler(handler);
		setWidgetInPanel(view);
		hideHeaderPanel();
		return view;
	}

	/**
	 * Shows the user form for create.
	 */
	private UserForm showUserFormForCreate() {
		UiUser userToCreate = new UiUser();
		// In hybrid mode a new user starts as externally authenticated.
		userToCreate.setExternallyAuthenticated(configuration.isHybridMode());
		// The false argument opens the create form in editable mode.
		form = new UserForm(configuration, userToCreate, false, container);

		FormEventHandler eventHandler = new FormEventHandler();
		form.addViewCancelHandler(eventHandler);
		form.addViewCommitHandler(eventHandler);
		setWidgetInPanel(form);
		showHeaderPanel(getConstants().userCreateHeading(), STYLE_DETAIL_VIEW);
		return form;
	}

	/**
	 * Shows the user form for edit.
	 * 
	 * @param user
	 *            the user to view/edit.
	 */
	private UserForm showUserFormForEdit(final UiUser user) {
		boolean readOnly = isReadOnly(user);
		form = new UserForm(configuration, user, readOnly, container);

		FormEventHandler eventHandler = new FormEventHandler();
		form.addViewCancelHandler(eventHandler);
		form.addViewCommitHandler(eventHandler);
		// The form goes into the panel before the heading is set, and the heading uses the user's
		// name.
		setWidgetInPanel(form);
		showHeaderPanel(getMessages().userEditHeading(user.getUserName()), STYLE_DETAIL_VIEW);
		return form;
	}

	/**
	 * Indicates whether the user form is in read only mode.
	 * 
	 * @param user
	 *            the user being edited (or viewed).
	 * @return true if read only mode, false if editable.
	 */
	private boolean isReadOnly(final UiUser user) {
		// if not authorized for view and modify then read only mode
		if (!ClientAuthorizationManager.isAuthorized("UserManagement_View", "UserManagement_Modify")) {
			return true;
		}

		// if the user record being edited is an admin user
		if (user.isAdminUser()) {
			// only allow if the user is editing themself
			String currentUser = ClientAuthorizationManager.getSecurity().getUsername();
			if (currentUser == null || !currentUser.equals(user.getUserName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Event handler for the table view.
	 */
	private final class TableEventHandler implements RecordClickHandler<UserRecord>, UserTableViewEventHandler,
			ViewAnchorChangeHandler {

		/**
		 * Constructs the user table event handler.
		 */
		TableEventHandler() {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickHandler#onRecordClick(com.sysavio.
		 *      neptune.widgettoolkit.client.widget.event.RecordClickEvent)
		 */
		@Override
		public void onRecordClick(final RecordClickEvent<UserRecord> event) {
			hideErrorMessage();

			// check authorization
			if (!ClientAuthorizationManager.isAuthorized("UserManagement_View")) {
				// Without view rights the click is dropped silently, after any earlier error has
				// been cleared.
				return;
			}

			final UserRecord record = event.getRecord();
			showBusyIndicator();

			// get the user
			getService().getUser(record.getKey(), new NeptuneAsyncCallback<UiUser>() {

				@Override
				public void onNeptuneFailure(final Throwable caught) {
					hideBusyIndicator();

					UiUserKey key = record.getKey();
					String idValue = key.getId() != null ? key.getId().toString() : "";
					String msg = caught.getLocalizedMessage();
					// Failures from a table click use a browser alert rather than the container's
					// error area.
					Window.alert(getMessages().getUserFailure(idValue, msg));
				}

				@Override
				public void onNeptuneSuccess(final UiUser result) {
					hideBusyIndicator();
					showUserFormForEdit(result);

					// The form is placed first so that the anchor fired reports the edit view and
					// not the table.
					fireViewAnchorChange();
				}
			});
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCreateExternalButtonClick(final UserTableViewEvent event) {
			hideErrorMessage();

			ExternalUserView view = showExternalUserView();
			// Passing false keeps the external table's current range instead of jumping to the
			// first page.
			view.showTable(false);
			fireViewAnchorChange();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCreateButtonClick(final UserTableViewEvent event) {
			hideErrorMessage();
			showUserFormForCreate();
			fireViewAnchorChange();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onDeleteButtonClick(final UserTableViewEvent event) {
			hideErrorMessage();

			// check selected records
			List<UserRecord> records = tableView.getSelectedRecords();
			// With no rows selected the user sees an error, and no confirmation or server call
			// follows.
			if (records.size() == 0) {
				container.setErrorMessage(getConstants().noUserCheckBoxSelectedError());
				return;
			}

			// confirm deletion
			if (!Window.confirm(getConstants().userDeleteConfirmation())) {
				return;
			}

			// delete the records
			List<UiUserKey> userKeys = new ArrayList<UiUserKey>();
			for (UserRecord record : records) {
				userKeys.add(record.getKey());
			}
			showBusyIndicator();
			getService().deleteUsers(userKeys, new NeptuneAsyncCallback<Void>() {

				@Override
				public void onNeptuneFailure(final Throwable caught) {
					hideBusyIndicator();
					container.setErrorMessage(getMessages().deleteUsersFailure(caught.getLocalizedMessage()));
				}

				@Override
				public void onNeptuneSuccess(final Void result) {
					hideBusyIndicator();
					// Passing false keeps the current page after the deletion.
					tableView.refresh(false);
				}
			});
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnchorChange(final ViewAnchorChangeEvent event) {
			hideErrorMessage();

			// only fire an anchor change if the table view is being displayed.
			if (getWidgetInPanel() == tableView) {
				fireViewAnchorChange();
			}
		}
	}

	/**
	 * Class that handles events for the external user view.
	 */
	private final class ExternalUserViewHandler implements ExternalUserViewEventHandler,
			ViewCommitHandler<ExternalUserRecord>, ViewCancelHandler, ViewAnchorChangeHandler {

		/**
		 * Constructs an external user view handler.
		 */
		ExternalUserViewHandler() {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCommit(final ViewCommitEvent<ExternalUserRecord> event) {
			returnToTableView(false);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(final ViewCancelEvent event) {
			returnToTableView(false);
		}

		@Override
		public void onAnchorChange(final ViewAnchorChangeEvent event) {
			// Events from a replaced external view are ignored unless an external view is still in
			// the panel.
			if (getWidgetInPanel() instanceof ExternalUserView) {
				fireViewAnchorChange();
			}
		}

		@Override
		public void onShowBlankWidget(final ExternalUserViewEvent event) {
			if (getWidgetInPanel() instanceof ExternalUserView) {
				hideHeaderPanel();
			}
		}

		@Override
		public void onShowTable(final ExternalUserViewEvent event) {
			if (getWidgetInPanel() instanceof ExternalUserView) {
				showHeaderPanel(getConstants().externalUserListViewHeading(), STYLE_LIST_VIEW);
			}

		}

		@Override
		public void onShowExternalUser(final ExternalUserViewEvent event) {
			if (getWidgetInPanel() instanceof ExternalUserView) {
				showHeaderPanel(getConstants().userCreateExternalHeading(), STYLE_DETAIL_VIEW);
			}

		}

	}

	/**
	 * Class that handles events for the user form.
	 */
	private final class FormEventHandler implements ViewCommitHandler<UiUser>, ViewCancelHandler {

		/**
		 * Constructs the forms event handler.
		 */
		FormEventHandler() {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCommit(final ViewCommitEvent<UiUser> event) {
			returnToTableView(false);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCancel(final ViewCancelEvent event) {
			returnToTableView(false);
		}

	}

	/**
	 * Restores the table's create, external create and delete buttons. It also hides the save and
	 * cancel buttons on the last form and external view created, which may no longer be in the
	 * panel.
	 */
	private void updateButtonForListView() {
		// table view
		if (tableView != null) {
			tableView.showCreateButton();
			tableView.showCreateExternalButton();
			tableView.showDeleteButton();
		}

		// user form
		if (form != null) {
			if (form.getCancelButton() != null) {
				form.getCancelButton().setVisible(false);
			}
			if (form.getSaveButton() != null) {
				form.getSaveButton().setVisible(false);
			}
		}

		// external user form
		if (view != null) {
			if (view.getExternalUserForm() != null) {
				if (view.getExternalUserForm().getSaveButton() != null) {
					view.getExternalUserForm().getSaveButton().setVisible(false);
				}
				if (view.getExternalUserForm().getCancelButton() != null) {
					view.getExternalUserForm().getCancelButton().setVisible(false);
				}
			}
		}

		// external user table
		if (view != null) {
			if (view.getExternalTableView() != null) {
				if (view.getExternalTableView().getCancelButton() != null) {
					view.getExternalTableView().getCancelButton().setVisible(false);
				}
			}
		}

	}

	/**
	 * Hides the table's buttons before an anchor opens a form or the external view. The save and
	 * cancel buttons are hidden here as well.
	 */
	private void clearButtons() {
		// table view
		if (tableView != null) {
			tableView.hideCreateButton();
			tableView.hideCreateExternalButton();
			tableView.hideDeleteButton();
		}

		// user form
		if (form != null) {
			if (form.getCancelButton() != null) {
				form.getCancelButton().setVisible(false);
			}
			if (form.getSaveButton() != null) {
				form.getSaveButton().setVisible(false);
			}
		}

		// external user form
		if (view != null) {
			if (view.getExternalUserForm() != null) {
				if (view.getExternalUserForm().getSaveButton() != null) {
					view.getExternalUserForm().getSaveButton().setVisible(false);
				}
				if (view.getExternalUserForm().getCancelButton() != null) {
					view.getExternalUserForm().getCancelButton().setVisible(false);
				}
			}
		}

		// external user table
		if (view != null) {
			if (view.getExternalTableView() != null) {
				if (view.getExternalTableView().getCancelButton() != null) {
					view.getExternalTableView().getCancelButton().setVisible(false);
				}
			}
		}
	}
}
