package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasRecordClickHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;

import java.util.List;

/**
 * The user table view renders an encapsulated view of a table dedicated to users.
 * 
 * @see UserRecord
 * 
 */
class UserTableView extends LazyView implements HasRecordClickHandlers<UserRecord> {

    /**
     * Fixed at construction. The show* methods read the mode and the local-creation flag from it
     * on every call, so they see later changes made to this same object.
     */
    private final UiUserConfiguration configuration;

    private final BusyIndicator busyIndicator;

    private VerticalContainer tableContainer;

    private UserDataProvider dataProvider;

    private Table<UiUserKey, UserRecord> table;

    private RealmConstants constants;

    private static final String STYLE_NAME = "realm-UserTableView";

    private static final String STYLE_TABLE = STYLE_NAME + "-table";

    /**
     * Prefix handed to the cookie-based page feature. Page state stored under a different prefix
     * is not picked up.
     */
    private static final String COOKIE_PREFIX = "userList";

    private ResizableContainer container;

    private ButtonWidget createButton;

    private ButtonWidget createExternalButton;

    private ButtonWidget deleteButton;

    /**
     * Construct the user table view targeting the provided configuration.
     * 
     * @param configuration
     *            for the user mode and the right to create local users in external mode
     */
    public UserTableView(UiUserConfiguration configuration, BusyIndicator busyIndicator, ResizableContainer container) {
        this.configuration = configuration;
        this.busyIndicator = busyIndicator;
        this.container = container;
        addStyleName(STYLE_NAME);
    }

    /**
     * Reset the view if it has been initialized. Otherwise, do nothing.
     */
    public void reset() {
        // Before LazyView has run createWidget, getWidget is null and so is table. Returning here
        // keeps reset from dereferencing it.
        if (getWidget() == null) {
            return;
        }
        // An uninitialized table is left untouched. Initialization happens later through
        // initializeTable.
        if (table.isInitialized()) {
            table.reset();
            table.showListView();
        }
    }

    public void refresh(boolean showFirstPage) {
        // Builds the table and buttons on first use, so refresh works even before the view has
        // been shown.
        ensureWidget();
        if (showFirstPage) {
            // The page is set before initialization so that the first load after it starts on page
            // 1.
            table.getPageFeature().setPageNumber(1);
        }
        initializeTable(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneSuccess(Void result) {
                // Order matters here: clear the table state, switch to the list, and only then
                // fetch the rows.
                table.reset(false);
                table.showListView();
                table.refresh();
            }

            // On failure the table is simply left unrefreshed.
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // do nothing
            }

        });
    }

    /**
     * Call only once the widget exists, since table is null until createWidget runs.
     */
    public List<UserRecord> getSelectedRecords() {
        return table.getSelectedRecords();
    }

    /**
     * Returns false while the widget has not been created yet.
     */
    public boolean isShowingListView() {
        if (table != null && table.isShowingListView()) {
            return true;
        }
        return false;
    }

    /**
     * Add the provided user table view event handler
     * 
     * @param handler
     *            being added
     * @return the handler registration
     */
    public HandlerRegistration addUserTableViewEventHandler(UserTableViewEventHandler handler) {
        return addHandler(handler, UserTableViewEvent.getType());
    }

    @Override
    public HandlerRegistration addRecordClickHandler(RecordClickHandler<UserRecord> handler) {
        return addHandler(handler, RecordClickEvent.getType());
    }

    @Override
    public String getAnchor() {
        // Before the widget exists there is no table state to bookmark, so the anchor is empty.
        if (getWidget() == null) {
            return "";
        }
        return table.getBookmarkFeature().buildAnchor(table.getTableAnchor());
    }

    @Override
    protected void setWidgetAnchor(final String anchor) {
        // The table is reset first so the anchor is applied to a clean state. Applying it waits
        // until the table is initialized.
        reset();
        initializeTable(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneSuccess(Void result) {
                table.setAnchor(anchor);
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // do nothing
            }

        });
    }

    @Override
    protected Widget createWidget() {

        // This local variable shadows the field, but getRealmConstants also caches the value in
        // that field.
        RealmConstants constants = getRealmConstants();

        // Create a vertical container for the table.
        tableContainer = new VerticalContainer();

        // Create a data provider used by the table.
        dataProvider = new UserDataProvider(this);

        // Create the table
        table = new Table<UiUserKey, UserRecord>(dataProvider);
        table.addStyleName(STYLE_TABLE);
        table.addAnchorChangeHandler(new TableAnchorChangeHandler() {
            @Override
            public void onAnchorChange(TableAnchorChangeEvent event) {
                // Paging and sorting changes on the table are passed up as view anchor events, so
                // the page anchor tracks the table state.
                handleTableAnchorChange(event.getAnchor());
            }
        });
        tableContainer.add(table);

        // Add a page feature to the table.
        PageFeature pageFeature = new CookieStoreBasedPageFeatureImpl(COOKIE_PREFIX);
        // Displays the overall user count next to the pager.
        pageFeature.setShowTotalCount(true);
        table.addPageFeature(pageFeature);

        // Add a sort feature to the table.
        SortFeature<UiUserKey, UserRecord> sortFeature = new SortFeatureImpl(dataProvider.getColumn("userName"),
                SortOrder.ASCENDING);
        // Every column the data provider reports becomes sortable here; the sortable flags in the
        // configuration are not consulted. The default sort needs a column named "userName".
        sortFeature.getSortableColumns().addAll(dataProvider.getColumns());
        table.addSortFeature(sortFeature);

        // Add the bookmark feature to the table
        BookmarkFeature bookmarkFeature = new BookmarkFeatureImpl();
        table.addBookmarkFeature(bookmarkFeature);

        createExternalButton = new ButtonWidget(constants.createExternalUserButton());
        createExternalButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleCreateExternalButtonClick();
            }
        });
        // The default GWT button class is swapped for the ebBtn classes. The same pattern is
        // repeated for the other two buttons.
        createExternalButton.removeStyleName("gwt-Button");
        createExternalButton.addStyleName("ebBtn");
        createExternalButton.addStyleName("ebBtn_color_green");
        createExternalButton.addStyleName("create_button_icon");
        // All three buttons go to the shared container under the user tab label. They exist only
        // after createWidget, which is why the show* and hide* methods check for null.
        container.addButton(constants.userTab(), createExternalButton);
        // Initial visibility comes from the current user's permissions and the configured mode.
        showCreateExternalButton();

        createButton = new ButtonWidget(constants.createButton());
        createButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleCreateButtonClick();
            }
        });
        createButton.removeStyleName("gwt-Button");
        createButton.addStyleName("ebBtn");
        createButton.addStyleName("ebBtn_color_green");
        createButton.addStyleName("create_button_icon");
        container.addButton(constants.userTab(), createButton);
        showCreateButton();

        deleteButton = new ButtonWidget(constants.deleteButton());
        deleteButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleDeleteButtonClick();
            }
        });
        deleteButton.removeStyleName("gwt-Button");
        deleteButton.addStyleName("ebBtn");
        deleteButton.addStyleName("delete_button_icon");
        container.addButton(constants.userTab(), deleteButton);
        showDeleteButton();

        return tableContainer;
    }

    /**
     * Returns the realm constants.
     * 
     * @return the realm constants
     */
    RealmConstants getRealmConstants() {
        if (constants == null) {
            constants = GWT.create(RealmConstants.class);
        }
        return constants;
    }

    /**
     * Return the user table wrapped by the the view.
     * 
     * @return the table
     */
    Table<UiUserKey, UserRecord> getTable() {
        return table;
    }

    /**
     * Returns the busy indicator.
     * 
     * @return the busy indicator
     */
    BusyIndicator getBusyIndicator() {
        return busyIndicator;
    }

    /**
     * Test whether the current user can delete records from the table.
     * 
     * @return true if the current user is authorized for the user management view and delete permissions, otherwise
     *         false
     */
    boolean canDeleteRecords() {
        // Both permissions are required; holding only one of them is not enough.
        return ClientAuthorizationManager.isAuthorized(new String[] { "UserManagement_View", "UserManagement_Delete" });
    }

    /**
     * Initialize the table with the provided callback.
     * 
     * @param callback
     *            to return the status of the call
     */
    private void initializeTable(final AsyncCallback<Void> callback) {

        // When the table is already initialized, the callback runs synchronously, before this
        // method returns.
        if (table.isInitialized()) {
            callback.onSuccess(null);
            return;
        }

        table.initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                if (callback != null) {
                    callback.onFailure(caught);
                }
            }

        });
    }

    /**
     * Fire a create external event and hide the buttons.
     */
    private void handleCreateExternalButtonClick() {
        // All three buttons are hidden while the create form is shown. The show* methods bring
        // them back, each applying its own checks.
        fireEvent(new UserTableViewEvent(UserTableViewEvent.EventType.CREATE_EXTERNAL));
        createButton.setVisible(false);
        createExternalButton.setVisible(false);
        deleteButton.setVisible(false);
    }

    /**
     * Fire a create event and hide the buttons.
     */
    private void handleCreateButtonClick() {
        fireEvent(new UserTableViewEvent(UserTableViewEvent.EventType.CREATE));
        createButton.setVisible(false);
        deleteButton.setVisible(false);
        createExternalButton.setVisible(false);
    }

    /**
     * Fire a delete event.
     */
    private void handleDeleteButtonClick() {
        fireEvent(new UserTableViewEvent(UserTableViewEvent.EventType.DELETE));
    }

    /**
     * When the table state changes, fire a view change event.
     * 
     * @param tableAnchor
     *            state
     */
    private void handleTableAnchorChange(TableAnchor tableAnchor) {
        String anchor = table.getBookmarkFeature().buildAnchor(tableAnchor);
        fireEvent(new ViewAnchorChangeEvent(anchor));
    }

    /**
     * Fires the event before hiding the buttons, so handlers still see the buttons in their
     * list-view state.
     */
    void handleTableRecordClick(UserRecord record) {
        fireEvent(new RecordClickEvent<UserRecord>(record));
        // hide the buttons while the user details are shown
        createButton.setVisible(false);
        deleteButton.setVisible(false);
        createExternalButton.setVisible(false);
    }

    /**
     * Show the create button if current user is authorized to create local user; hide it otherwise.
     */
    public void showCreateButton() {
        if (this.createButton == null) {
            return;
        }
        boolean canCreate = ClientAuthorizationManager.isAuthorized(new String[] { "UserManagement_View",
                "UserManagement_Create" });
        boolean externalMode = configuration.isExternalMode();
        // In internal or hybrid mode the create button shows whenever the user may create. In
        // external mode it shows only if creating local users is allowed. For example, external
        // mode with that flag off hides it even for an authorized user.
        if (canCreate && (!externalMode || configuration.isCreateInternalUserAllowed())) {
            this.createButton.setVisible(true);
        } else {
            // either it's not allowed to create user, or it's in external mode and internal mode creation isn't allowed
            this.createButton.setVisible(false);
        }
    }

    /**
     * Show the create external button if current user is authorized to create external user; hide it otherwise.
     */
    public void showCreateExternalButton() {
        if (this.createExternalButton == null) {
            return;
        }
        boolean canCreate = ClientAuthorizationManager.isAuthorized(new String[] { "UserManagement_View",
                "UserManagement_Create" });
        boolean externalMode = configuration.isExternalMode();
        // This uses the same create permission as local creation. In external mode with local
        // creation allowed, both create buttons are visible at once.
        if (canCreate && externalMode) {
            this.createExternalButton.setVisible(true);
        } else {
            this.createExternalButton.setVisible(false);
        }
    }

    /**
     * Show the delete button if current user is authorized to delete user, hide it otherwise.
     */
    public void showDeleteButton() {
        if (this.deleteButton == null) {
            return;
        }
        // Visibility follows canDeleteRecords, which requires both the view and the delete
        // permission.
        if (canDeleteRecords()) {
            this.deleteButton.setVisible(true);
        } else {
            this.deleteButton.setVisible(false);
        }
    }

    /**
     * Hide the create button.
     */
    public void hideCreateButton() {
        if (this.createButton != null) {
            this.createButton.setVisible(false);
        }
    }

    /**
     * Hide the create external button.
     */
    public void hideCreateExternalButton() {
        if (this.createExternalButton != null) {
            this.createExternalButton.setVisible(false);
        }
    }

    /**
     * Hide the delete button.
     */
    public void hideDeleteButton() {
        if (this.deleteButton != null) {
            this.deleteButton.setVisible(false);
        }
    }

    /**
     * Returns the user configuration associated to this user table view.
     * 
     * @return the user configuration
     */
    public UiUserConfiguration getConfiguration() {
        return configuration;
    }

}
