/*
 * Supplies the user table with its columns and rows, fetching pages or single users from the
 * remote user service and wrapping each reply in a UserRecord. getRecords reads the page number,
 * page size, sort column and sort order from the view's table features. It shows the view's busy
 * indicator during the call, and on reply hides it, stores the total in the page feature and hands
 * the records to the table's callback. The column list and the service proxy are each built on
 * first use and then reused. Record clicks are passed back to the view.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserList;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiService;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;

import java.util.ArrayList;
import java.util.List;

final class UserDataProvider implements DataProvider<UiUserKey, UserRecord> {

    /**
     * Cached column list; stays null until the first getColumns call builds it.
     */
    @SuppressWarnings("unchecked")
    private List<Column<?, UserRecord>> columns = null;
    private final UserTableView view;
    /**
     * Created on first use by getService rather than in the constructor.
     */
    private UserUiServiceAsync service;

    /**
     * Column names that getColumn matches on; a sort column's name is also sent to the service as
     * the sortBy value.
     */
    public static final String USERNAME_COLUMN = "userName";
    public static final String FIRSTNAME_COLUMN = "firstName";
    public static final String LASTNAME_COLUMN = "lastName";
    public static final String EXTERNAL_COLUMN = "external";


    public UserDataProvider(UserTableView view) {
        this.view = view;
    }

    @Override
    public void initialize(AsyncCallback<Void> callback) {
        // No data has to be loaded before the table starts, so success is reported at once and
        // table initialization carries on.
        callback.onSuccess(null);
    }

    @Override
    public List<Column<?, UserRecord>> getColumns() {
        // Built only once, so the view's hybrid-mode setting is read on the first call alone;
        // later calls return the same list even if that setting changes.
        if (this.columns == null) {
            this.columns = new ArrayList<Column<?, UserRecord>>();

            UserTableColumn column = null;
            String displayName = null;

            // Add the user name column.
            RealmConstants constants = this.view.getRealmConstants();

            displayName = MessageBundleUtil.getAdminLocaleLabel("userNameColumn", //$NON-NLS-1$
                                                                constants.userNameColumn());
            column = new UserTableColumn(this, USERNAME_COLUMN, displayName);
            // Of the columns built here, only the user name column is marked to handle view
            // clicks.
            column.setHandlingViewClick(true);
            // Widths add up to 92% (31 + 31 + 30), or 98% once the 6% external column is added in
            // hybrid mode.
            column.setColumnWidth("31%");
            columns.add(column);

            // Add the first name column.
            displayName = MessageBundleUtil.getAdminLocaleLabel("userFirstNameColumn", //$NON-NLS-1$
                                                                constants.userFirstNameColumn());
            column = new UserTableColumn(this, FIRSTNAME_COLUMN, displayName );
            column.setColumnWidth("31%");
            columns.add(column);

            // Add the last name column.
            displayName = MessageBundleUtil.getAdminLocaleLabel("userLastNameColumn", //$NON-NLS-1$
                                                                constants.userLastNameColumn());
            column = new UserTableColumn(this, LASTNAME_COLUMN, displayName);
            column.setColumnWidth("30%");
            columns.add(column);

            // Add the external column if we are in hybrid mode.
            if (this.view.getConfiguration().isHybridMode()) {
                displayName = MessageBundleUtil.getAdminLocaleLabel("userExternalColumn", //$NON-NLS-1$
                                                                    constants.userExternalColumn());
                column = new UserTableColumn(this, EXTERNAL_COLUMN, displayName);
                column.setColumnWidth("6%");
                columns.add(column);
            }
        }

        return this.columns;
    }

    /**
     * Linear search by name over the cached columns; returns null when nothing matches, and
     * columnName must not be null.
     */
    public Column<?, UserRecord> getColumn(String columnName) {
        for (Column<?, UserRecord> column : getColumns()) {
            if (columnName.equals(column.getName())) {
                return column;
            }
        }

        // Could not find a column of the specified name.
        return null;
    }

    @Override
    public void getRecords(final AsyncCallback<List<UserRecord>> callback) {
        PageFeature pageFeature = this.view.getTable().getPageFeature();
        final int pageSize = pageFeature.getPageSize();
        // Page numbers start at 1, so page 3 with a page size of 20 gives an offset of (3 - 1) *
        // 20 = 40.
        final int firstRecordOffset = (pageFeature.getPageNumber() - 1) * pageSize;

        SortFeature<UiUserKey, UserRecord> sortFeature = this.view.getTable().getSortFeature();
        Column<?, UserRecord> sortColumn = sortFeature.getSortColumn();
        // With no sort column set, null is sent and the service decides the order.
        String sortBy = (sortColumn != null) ? sortColumn.getName() : null;
        // Anything other than ASCENDING, including a null order, is sent as descending.
        final boolean ascending = SortOrder.ASCENDING.equals(sortFeature.getSortOrder());

        this.view.getBusyIndicator().center();

        AsyncCallback<UiUserList> serviceCallback = new NeptuneAsyncCallback<UiUserList>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                UserDataProvider.this.view.getBusyIndicator().hide();
                // A record count of -1 is stored on failure, so the count from an earlier page
                // does not stay in the page feature.
                UserDataProvider.this.view.getTable().getPageFeature().setRecordCount(-1);
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiUserList result) {
                UserDataProvider.this.view.getBusyIndicator().hide();
                List<UserRecord> records = new ArrayList<UserRecord>();
                for (UiUser user : result.getUsers()) {
                    records.add(new UserRecord(user));
                }

                // The service's total, not the page's size, becomes the record count, so the page
                // feature can work out how many pages there are.
                UserDataProvider.this.view.getTable().getPageFeature().setRecordCount(result.getTotal());
                callback.onSuccess(records);
            }
        };

        getService().listUsers(firstRecordOffset, pageSize, sortBy, ascending, serviceCallback);
    }

    @Override
    public void getRecord(UiUserKey key, final AsyncCallback<UserRecord> callback) {
        // Same busy-indicator handling as getRecords, but only one user is fetched by key and no
        // record count is touched.
        this.view.getBusyIndicator().center();

        AsyncCallback<UiUser> serviceCallback = new NeptuneAsyncCallback<UiUser>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                UserDataProvider.this.view.getBusyIndicator().hide();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiUser result) {
                UserDataProvider.this.view.getBusyIndicator().hide();
                callback.onSuccess(new UserRecord(result));
            }
        };

        getService().getUser(key, serviceCallback);
	}

    @Override
    public boolean isRecordCountEnabled() {
        // Enabled because getRecords always stores a total (or -1) in the page feature.
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        // Selection checkboxes appear only for users who hold both the view and delete
        // permissions.
        return this.view.canDeleteRecords();
    }

    /**
     * Hands the click to the view, which fires a RecordClickEvent and hides its create and delete
     * buttons.
     */
    void handleRecordClick(UserRecord record) {
        this.view.handleTableRecordClick(record);
    }

    private UserUiServiceAsync getService() {
        if (this.service == null) {
            // GWT.create on the service interface returns the matching asynchronous RPC proxy.
            this.service = GWT.create(UserUiService.class);
        }

        return this.service;
    }

    public UserTableView getView() {
        return view;
    }
}
