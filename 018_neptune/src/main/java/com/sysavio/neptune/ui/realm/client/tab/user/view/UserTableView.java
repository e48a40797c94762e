/*
 * Lazily built list of users. On first need, createWidget builds a Table backed by
 * UserDataProvider, adds cookie-stored paging, sorting (user name, ascending, by default) and
 * bookmark features, and puts the create, create-external and delete buttons into the resizable
 * container. refresh and setWidgetAnchor first make sure the table is initialized and then reload
 * rows or apply an anchor. Button clicks, record clicks and table anchor changes become
 * UserTableViewEvent, RecordClickEvent and ViewAnchorChangeEvent for outside handlers. Button
 * visibility follows client authorization and the configuration's external-mode flags: clicks that
 * leave the list hide the buttons, and the show methods bring them back.
 */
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
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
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

class UserTableView extends LazyView implements HasRecordClickHandlers<UserRecord> {

    /**
     * Drives button visibility here and, through getConfiguration, whether the data provider adds
     * the external column.
     */
    private final UiUserConfiguration configuration;
    /**
     * Shared with the data provider, which shows and hides it around each service call.
     */
    private final BusyIndicator busyIndicator;
    /**
     * These three stay null until createWidget runs.
     */
    private VerticalContainer tableContainer;
    private UserDataProvider dataProvider;
    private Table<UiUserKey, UserRecord> table;

    /**
     * Filled on first call to getRealmConstants.
     */
    private RealmConstants constants;

    private static final String STYLE_NAME = "realm-UserTableView";
    private static final String STYLE_TABLE = STYLE_NAME + "-table";
    /**
     * Prefix for the cookies in which the page feature keeps its paging state.
     */
    private static final String COOKIE_PREFIX = "userList";
    /**
     * Receives the three buttons, listed under the user tab's display name.
     */
    private ResizableContainer container;

    private ButtonWidget createButton;
    private ButtonWidget createExternalButton;
    private ButtonWidget deleteButton;


    public UserTableView(UiUserConfiguration configuration,
            BusyIndicator busyIndicator, ResizableContainer container) {
        super();

        this.configuration = configuration;
        this.busyIndicator = busyIndicator;
        this.container = container;
        addStyleName(STYLE_NAME);
    }

    /**
     * Does nothing if the widget has not been built or the table has not been initialized yet;
     * otherwise it clears the table and returns it to the list view.
     */
    public void reset() {
        if (getWidget() == null) {
            return;
        }

        if (table.isInitialized() == false) {
            return;
        }

        this.table.reset();
        this.table.showListView();
    }

    /**
     * ensureWidget builds the widget if needed, so table is not null below. Setting page 1 before
     * initialization means the refresh fetches from offset 0.
     */
    public void refresh(boolean showFirstPage) {
        ensureWidget();

        if (showFirstPage) {
            table.getPageFeature().setPageNumber(1);
        }

        initializeTable(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // Table refresh fetches rows through UserDataProvider.getRecords, using the page
                // and sort state current at that moment.
                table.reset(false);
                table.showListView();
                table.refresh();
            }
        });
    }

    public List<UserRecord> getSelectedRecords() {
        return table.getSelectedRecords();
    }

    /**
     * Returns false before the widget is built, because table is still null.
     */
    public boolean isShowingListView() {
        if (table != null && table.isShowingListView()) {
            return true;
        }

        return false;
    }

    public HandlerRegistration addUserTableViewEventHandler(UserTableViewEventHandler handler) {
        return this.addHandler(handler, UserTableViewEvent.getType());
    }

    public HandlerRegistration addRecordClickHandler(RecordClickHandler<UserRecord> handler) {
        return this.addHandler(handler, RecordClickEvent.getType());
    }

    /**
     * Returns an empty string before the widget exists; otherwise the bookmark feature turns the
     * table's current anchor into text.
     */
    public String getAnchor() {
        if (getWidget() == null) {
            return "";
        }

        return this.table.getBookmarkFeature().buildAnchor(this.table.getTableAnchor());
    }

    /**
     * Resets the table first, then applies the anchor only after initialization succeeds.
     */
    protected void setWidgetAnchor(String anchor) {
        reset();

        initializeTable(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                table.setAnchor(anchor);
            }

        });
    }

    @Override
    protected Widget createWidget() {
        RealmConstants constants = getRealmConstants();

        // Initialize the table.
        this.tableContainer = new VerticalContainer();
        // The data provider keeps a reference back to this view for the table, busy indicator,
        // constants and configuration, and must exist before the table is built on it.
        this.dataProvider = new UserDataProvider(this);
        this.table = new Table<UiUserKey, UserRecord>(this.dataProvider);
        this.table.addStyleName(STYLE_TABLE);
        this.table.addAnchorChangeHandler(new TableAnchorChangeHandler() {

            @Override
            public void onAnchorChange(TableAnchorChangeEvent event) {
                handleTableAnchorChange(event.getAnchor());
            }

        });

        this.tableContainer.add(this.table);

        // Set the cookie-based page feature.
        PageFeature pageFeature = new CookieStoreBasedPageFeatureImpl(COOKIE_PREFIX);
        pageFeature.setShowTotalCount(true);
        this.table.addPageFeature(pageFeature);

        // Set the sort feature.
        SortFeature<UiUserKey, UserRecord> sortFeature = new SortFeatureImpl(
                this.dataProvider.getColumn(UserDataProvider.USERNAME_COLUMN),
                SortOrder.ASCENDING);
        // Every column, including the external one in hybrid mode, can be sorted.
        sortFeature.getSortableColumns().addAll(this.dataProvider.getColumns());
        this.table.addSortFeature(sortFeature);

        // Set the bookmark/anchor feature.
        BookmarkFeature bookmarkFeature = new BookmarkFeatureImpl();
        this.table.addBookmarkFeature(bookmarkFeature);

        // Add the "create external user" button.
        this.createExternalButton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("createExternalUserButton", //$NON-NLS-1$
                                                                                           constants.createExternalUserButton()));
        this.createExternalButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleCreateExternalButtonClick();
            }

        });
        // The default GWT button style is swapped for the ebBtn styles; the same is done for the
        // other two buttons.
        this.createExternalButton.removeStyleName("gwt-Button");
        this.createExternalButton.addStyleName("ebBtn");
        this.createExternalButton.addStyleName("ebBtn_color_green");
        this.createExternalButton.addStyleName("create_button_icon");
        String userTabDisplayName = MessageBundleUtil.getAdminLocaleLabel("userTab", constants.userTab());//$NON-NLS-1$
        container.addButton(userTabDisplayName,this.createExternalButton);

        // The show methods return early when their button is null, so they take effect only once
        // the button has been assigned.
        showCreateExternalButton();

        // Add the "create" button.
        this.createButton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("createButton", //$NON-NLS-1$
                                                                                   constants.createButton()));
        this.createButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleCreateButtonClick();
            }

        });
        this.createButton.removeStyleName("gwt-Button");
        this.createButton.addStyleName("ebBtn");
        this.createButton.addStyleName("ebBtn_color_green");
        this.createButton.addStyleName("create_button_icon");
        container.addButton(userTabDisplayName,this.createButton);
        showCreateButton();

        // Add the "delete" button.
        this.deleteButton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("deleteButton", //$NON-NLS-1$
                                                                                   constants.deleteButton()));
        this.deleteButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleDeleteButtonClick();
            }

        });
        this.deleteButton.removeStyleName("gwt-Button");
        this.deleteButton.addStyleName("ebBtn");
        this.deleteButton.addStyleName("delete_button_icon");
        container.addButton(userTabDisplayName,this.deleteButton);
        showDeleteButton();

        // The table's container is the lazy widget; the buttons live in the resizable container
        // instead.
        return this.tableContainer;
    }

    RealmConstants getRealmConstants() {
        if (this.constants == null) {
            this.constants = GWT.create(RealmConstants.class);
        }

        return this.constants;
    }

    Table<UiUserKey, UserRecord> getTable() {
        return this.table;
    }

    BusyIndicator getBusyIndicator() {
        return this.busyIndicator;
    }

	/**
	 * Requires both the view and the delete permission; this also decides whether the data
	 * provider shows checkboxes.
	 */
	boolean canDeleteRecords() {
        return ClientAuthorizationManager.isAuthorized(new String[] {
                "UserManagement_View", "UserManagement_Delete" });
    }

    /**
     * If the table is already initialized, success is reported at once; otherwise the result of
     * table.initialize is passed on.
     */
    private void initializeTable(final AsyncCallback<Void> callback) {
        if (this.table.isInitialized()) {
            callback.onSuccess(null);
            return;
        }

        this.table.initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                if (callback != null) {
                    callback.onFailure(caught);
                }
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

        });
    }

    /**
     * Fires the event and hides all three buttons; the show methods must be called to bring them
     * back.
     */
    private void handleCreateExternalButtonClick() {
        fireEvent(new UserTableViewEvent(UserTableViewEvent.EventType.CREATE_EXTERNAL));
        this.createButton.setVisible(false);
        this.createExternalButton.setVisible(false);
        this.deleteButton.setVisible(false);
    }

    private void handleCreateButtonClick() {
        fireEvent(new UserTableViewEvent(UserTableViewEvent.EventType.CREATE));
        this.createButton.setVisible(false);
        this.deleteButton.setVisible(false);
        this.createExternalButton.setVisible(false);
    }

    /**
     * Unlike the create actions, this leaves the buttons visible.
     */
    private void handleDeleteButtonClick() {
        fireEvent(new UserTableViewEvent(UserTableViewEvent.EventType.DELETE));
    }

    /**
     * Turns the table's anchor into text with the bookmark feature so outside listeners get a
     * plain string.
     */
    private void handleTableAnchorChange(TableAnchor tableAnchor) {
        String anchor = this.table.getBookmarkFeature().buildAnchor(tableAnchor);
        fireEvent(new ViewAnchorChangeEvent(anchor));
    }

    /**
     * Called through the data provider when a row is clicked; it fires the event and hides the
     * buttons as the create actions do.
     */
    void handleTableRecordClick(UserRecord record) {
        fireEvent(new RecordClickEvent<UserRecord>(record));
        this.createButton.setVisible(false);
        this.deleteButton.setVisible(false);
        this.createExternalButton.setVisible(false);
    }

    public void showCreateButton(){
        if(createButton == null){
            return;
        }
        // The same two permissions gate the create-external button.
        boolean canCreate = ClientAuthorizationManager.isAuthorized(new String[] {
                "UserManagement_View", "UserManagement_Create" });

        boolean externalMode = this.configuration.isExternalMode();

        // Shown with create permission when not in external mode, or in external mode if internal
        // users may be created. For example, external mode with internal creation not allowed
        // hides it.
        if (canCreate && (!externalMode || this.configuration.isCreateInternalUserAllowed())) {
            this.createButton.setVisible(true);
        }
        else{
            this.createButton.setVisible(false);
        }
    }

    public void showCreateExternalButton(){
        if(createExternalButton == null){
            return;
        }
      
      boolean canCreate = ClientAuthorizationManager.isAuthorized(new String[] {
          "UserManagement_View", "UserManagement_Create" });

          boolean externalMode = this.configuration.isExternalMode();
          // Shown only in external mode with create permission, so with internal creation allowed
          // both create buttons can be visible together.
          if(canCreate && externalMode) {
              this.createExternalButton.setVisible(true);
          }
          else{
              this.createExternalButton.setVisible(false);
          }
     }

    public void showDeleteButton(){
        if(deleteButton== null){
            return;
        }
        // Uses the same permission check as the data provider's checkbox setting.
        if(canDeleteRecords()){
            this.deleteButton.setVisible(true);
        }
        else{
            this.deleteButton.setVisible(false);
        }
    }

    /**
     * The hide methods are safe to call before createWidget, as each checks its button for null.
     */
    public void hideCreateButton(){
        if(this.createButton != null){
            this.createButton.setVisible(false);
        }
    }

    public void hideCreateExternalButton(){
        if(this.createExternalButton != null){
            this.createExternalButton.setVisible(false);
        }
    }

    public void hideDeleteButton(){
        if(this.deleteButton != null){
            this.deleteButton.setVisible(false);
        }
    }


	/**
	 * Read by the data provider to decide whether the external column is added.
	 */
	public UiUserConfiguration getConfiguration() {

		return this.configuration;
	}

}
