package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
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

/**
 * Table data provider for the users of the external realm that can be imported. Records are
 * fetched one page at a time, filtered by the search criteria of the view and sorted as the
 * table's sort feature says.
 */
final class ExternalUserDataProvider implements DataProvider<String, ExternalUserRecord> {

    public static final String USERNAME_COLUMN = "userName";
    public static final String FIRSTNAME_COLUMN = "firstName";
    public static final String LASTNAME_COLUMN = "lastName";

    /**
     * The external user table view.
     */
    private final ExternalUserTableView view;

    /**
     * Built on the first call of getColumns.
     */
    private List<Column<?, ExternalUserRecord>> columns = null;

    private UserUiServiceAsync service;

    /**
     * Constructs a new instance.
     *
     * @param view The external user table view
     */
    public ExternalUserDataProvider(final ExternalUserTableView view) {
        this.view = view;
    }

    @Override
    public void initialize(final AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public List<Column<?, ExternalUserRecord>> getColumns() {
        if (columns == null) {
            columns = new ArrayList<Column<?, ExternalUserRecord>>();
            final RealmConstants constants = view.getRealmConstants();

            // Only the user name column opens the user on a click.
            ExternalUserTableColumn column = new ExternalUserTableColumn(this, USERNAME_COLUMN,
                MessageBundleUtil.getAdminLocaleLabel("externalUserNameColumn", constants.externalUserNameColumn()));
            column.setHandlingViewClick(true);
            column.setColumnWidth("34%");
            columns.add(column);

            column = new ExternalUserTableColumn(this, FIRSTNAME_COLUMN,
                MessageBundleUtil.getAdminLocaleLabel("externalFirstNameColumn", constants.externalFirstNameColumn()));
            column.setColumnWidth("33%");
            columns.add(column);

            column = new ExternalUserTableColumn(this, LASTNAME_COLUMN,
                MessageBundleUtil.getAdminLocaleLabel("externalLastNameColumn", constants.externalLastNameColumn()));
            column.setColumnWidth("33%");
            columns.add(column);
        }

        return columns;
    }

    /**
     * Returns the column of the given name, or null if there is none.
     *
     * @param columnName The column name
     * @return The column
     */
    public Column<?, ExternalUserRecord> getColumn(final String columnName) {
        for (final Column<?, ExternalUserRecord> column : getColumns()) {
            if (columnName.equals(column.getName())) {
                return column;
            }
        }
        return null;
    }

    @Override
    public void getRecords(final AsyncCallback<List<ExternalUserRecord>> callback) {
        final PageFeature pageFeature = view.getTable().getPageFeature();
        final int pageSize = pageFeature.getPageSize();
        // Page numbers start at 1.
        final int offset = (pageFeature.getPageNumber() - 1) * pageSize;

        // The table has a sort feature only when the external realm can sort a column.
        String sortBy = null;
        boolean ascending = true;
        final SortFeature<String, ExternalUserRecord> sortFeature = view.getTable().getSortFeature();
        if (sortFeature != null) {
            final Column<?, ExternalUserRecord> sortColumn = sortFeature.getSortColumn();
            sortBy = (sortColumn != null) ? sortColumn.getName() : null;
            ascending = SortOrder.ASCENDING.equals(sortFeature.getSortOrder());
        }

        view.getBusyIndicator().center();
        getService().listExternalUsers(view.getSearchCriteria(), offset, pageSize, sortBy, ascending,
            new NeptuneAsyncCallback<UiUserList>() {

                @Override
                public void onNeptuneFailure(final Throwable caught) {
                    view.getBusyIndicator().hide();
                    pageFeature.setRecordCount(-1);
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(final UiUserList result) {
                    view.getBusyIndicator().hide();
                    final List<ExternalUserRecord> records = new ArrayList<ExternalUserRecord>();
                    for (final UiUser user : result.getUsers()) {
                        records.add(new ExternalUserRecord(user));
                    }
                    // The total counts all matching users, so paging spans every page.
                    pageFeature.setRecordCount(result.getTotal());
                    callback.onSuccess(records);
                }
            });
    }

    @Override
    public void getRecord(final String key, final AsyncCallback<ExternalUserRecord> callback) {
        view.getBusyIndicator().center();
        getService().getExternalUser(key, new NeptuneAsyncCallback<UiUser>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                view.getBusyIndicator().hide();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(final UiUser result) {
                view.getBusyIndicator().hide();
                callback.onSuccess(new ExternalUserRecord(result));
            }
        });
    }

    @Override
    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
     * External users are opened one at a time, so no rows are selected.
     */
    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }

    /**
     * Passes a click on a record on to the view.
     *
     * @param record The record
     */
    void handleRecordClick(final ExternalUserRecord record) {
        view.handleTableRecordClick(record);
    }

    private UserUiServiceAsync getService() {
        if (service == null) {
            service = GWT.create(UserUiService.class);
        }
        return service;
    }
}
