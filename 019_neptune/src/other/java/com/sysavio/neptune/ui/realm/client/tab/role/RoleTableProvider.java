/*
 * Builds the role administration table from three parts: a data provider that loads pages of roles
 * over GWT RPC, a detail feature that shows, saves and deletes one role, and a record type that
 * wraps each UiRole. The constructor wires the page, sort, detail and bookmark features into one
 * Table. The inner classes reach those features and the shared roleService through the outer
 * instance. Roles flow from roleService into RoleRecord wrappers handed to the table's callbacks,
 * and edits flow back through commit into the wrapped UiRole and then to save. The module list
 * fetched in initialize is stored on the detail feature, and each new detail view hands it to its
 * ModuleTable.
 */
package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelEllipsedView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelIntegerView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * RoleTableProvider
 */
public class RoleTableProvider {
    /**
     * The Class RoleDataProvider.
     */
    public final class RoleDataProvider implements DataProvider<UiRoleKey, RoleRecord> {

        /**
         * Filled in the constructor in the order name, description, user count, permissions;
         * getColumns returns this same list, and the four widths add up to 35+35+15+15 = 100%.
         */
        private final List<Column<?, RoleRecord>> columns = new ArrayList<Column<?, RoleRecord>>();
        /**
         * Built in a field initializer, so it already exists when the outer constructor reads
         * dataProvider.nameColumn to set up the default sort; its id "name" is the one
         * hasDetailLink matches.
         */
        private ColumnBase<String, RoleRecord> nameColumn = new ColumnBase<String, RoleRecord>("name", "Role Name") {

            @Override
            public View<String> getView(RoleRecord record) {
                // The name is limited to NAME_COLUMN_MAX_WIDTH, 35, which is declared on the outer
                // class.
                return new LabelEllipsedView(record.getRole().getName(), NAME_COLUMN_MAX_WIDTH);
            }

            @Override
            public String getColumnWidth() {
                return "35%";
            }
        };
        private ColumnBase<Integer, RoleRecord> userCountColumn;
        private ColumnBase<String, RoleRecord> descriptionColumn;
        private ColumnBase<Integer, RoleRecord> permissionsColumn;

        public RoleDataProvider() {

            columns.add(nameColumn);

            descriptionColumn = new ColumnBase<String, RoleRecord>("description", "Description") {

                @Override
                public View<String> getView(RoleRecord record) {
                    // The description gets a wider limit, DESCRIPTION_COLUMN_MAX_WIDTH, 50.
                    return new LabelEllipsedView(record.getRole().getDescription(), DESCRIPTION_COLUMN_MAX_WIDTH);
                }

                @Override
                public String getColumnWidth() {
                    return "35%";
                }
            };
            columns.add(descriptionColumn);

            userCountColumn = new ColumnBase<Integer, RoleRecord>("userCount", "Number of Users") {

                @Override
                public View<Integer> getView(RoleRecord record) {
                    return new LabelIntegerView(record.getRole().getUserCount());
                }

                @Override
                public String getColumnWidth() {
                    return "15%";
                }
            };
            // Both count columns use the numeric cell style, while the text columns keep the
            // default style.
            userCountColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
            columns.add(userCountColumn);

            permissionsColumn = new ColumnBase<Integer, RoleRecord>("permissions", "Number of Permissions") {

                @Override
                public View<Integer> getView(RoleRecord record) {
                    // Counts the role's permission ids, so a role without permissions shows 0; a
                    // null list would throw while the row is drawn.
                    return new LabelIntegerView(record.getRole().getPermissionIds().size());
                }

                @Override
                public String getColumnWidth() {
                    return "15%";
                }

            };
            permissionsColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
            columns.add(permissionsColumn);
        }

        @Override
        public List<Column<?, RoleRecord>> getColumns() {
            return columns;
        }

        /**
         * Loads the current page of roles, sorted by the current sort column.
         */
        @Override
        public void getRecords(final AsyncCallback<List<RoleRecord>> callback) {

            // Page numbers start at 1: page 3 with size 20 gives start (3-1)*20 = 40. A page
            // number of 0 or below would give a negative offset, so start is clamped to 0 and the
            // first page is requested.
            int length = pageFeature.getPageSize();
            int start = (pageFeature.getPageNumber() - 1) * length;
            if (start < 0) {
                start = 0;
            }
            // Sends the offset, the page size and the current sort column and direction; the total
            // in the reply, not the size of the page, becomes the record count.
            roleService.listRoles(start, length, sortFeature.getSortColumnName(), sortFeature
                    .isAscending(), new NeptuneAsyncCallback<UiRoleList>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    // The record count is set to -1 before the failure is passed on, so the page
                    // feature does not keep the total from an earlier load.
                    pageFeature.setRecordCount(-1);
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UiRoleList result) {
                    List<RoleRecord> records = new ArrayList<RoleRecord>();
                    // Wraps each UiRole in a new RoleRecord in the order the server returned; an
                    // empty list gives an empty page.
                    for (UiRole r : result.getRoles()) {
                        records.add(new RoleRecord(r));
                    }
                    // The total is stored before callback.onSuccess, so the page feature already
                    // holds it when the table receives the rows.
                    pageFeature.setRecordCount(result.getTotal());
                    callback.onSuccess(records);
                }
            });
        }

        @Override
        public void initialize(final AsyncCallback<Void> callback) {
            // Prefetch the modules, needed for detailed display.
            roleService.getModules(new NeptuneAsyncCallback<List<UiModule>>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(List<UiModule> result) {
                    // Writes the list into the detail feature's shared modules field, which every
                    // RoleRecordDetailView built afterwards passes to its ModuleTable.
                    detailFeature.modules = result;
                    callback.onSuccess(null);
                }
            });
        }

        @Override
        public boolean isCheckboxEnabled() {
            // Row checkboxes are enabled only for users holding RoleManagement_Delete.
            return ClientAuthorizationManager.isAuthorized(new String[]{"RoleManagement_Delete"});
        }

        @Override
        public boolean isRecordCountEnabled() {
            return true;
        }

        @Override
        public void getRecord(UiRoleKey key, final AsyncCallback<RoleRecord> callback) {
            // Loads the full role by key and wraps it in a new RoleRecord rather than reusing a
            // row from the current page.
            roleService.getRole(key, new NeptuneAsyncCallback<UiRole>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UiRole result) {
                    callback.onSuccess(new RoleTableProvider.RoleRecord(result));
                }

            });
        }

    }

    /**
     * The Class RoleDetailFeature.
     */
    public final class RoleDetailFeature extends AbstractDetailFeature<UiRoleKey, RoleRecord> {

        /**
         * The Class RoleRecordDetailView.
         */
        protected final class RoleRecordDetailView implements DetailView<UiRoleKey, RoleRecord> {

            /**
             * The record being edited: commit writes the form into its UiRole in place, and revert
             * copies that UiRole back into the form.
             */
            private final RoleRecord record;
            private ButtonWidget backButton;
            private final LabelWidget nameLabel;
            private final TextBoxWidget nameBox;
            private final LabelWidget descriptionLabel;
            private final TextBoxWidget descriptionBox;
            /**
             * Edits the role's permission ids, shown against the modules the detail feature held
             * when this view was built.
             */
            private ModuleTable moduleTable;
            /**
             * Set through setListViewContainer; saveFailed writes into it, so it must be set
             * before a save can fail.
             */
            private ResizableContainer listContainer;

            public void setListViewContainer(ResizableContainer container) {
                listContainer = container;
            }

            /**
             * contentContainer holds the header row and the module table; mainContainer wraps it
             * and is the widget getWidget returns.
             */
            private final VerticalContainer contentContainer = new VerticalContainer();
            private final VerticalContainer mainContainer = new VerticalContainer();
            private DetailViewCallback<UiRoleKey, RoleRecord> callback;

            /**
             * Instantiates a new role record detail view.
             * 
             * @param record
             *            the record
             * @param callback
             *            the callback
             */
            public RoleRecordDetailView(RoleRecord record, DetailViewCallback<UiRoleKey, RoleRecord> callback) {
                this.record = record;
                this.callback = callback;

                // Button to go back to the role list view.
                backButton = new ButtonWidget("Back to Role Administration");
                // Swaps GWT's default button style for the toolkit's button class and the
                // back-to-list icon class.
                backButton.removeStyleName("gwt-Button");
                backButton.addStyleName("ebBtn");
                backButton.addStyleName("backtolist_button_icon");
                backButton.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        // Going back is the same as cancelling: control passes to the table's
                        // DetailViewCallback.
                        cancel();
                    }
                });

                // name
                nameLabel = new LabelWidget("Role Name");
                nameLabel.addStyleName("required-post");

                nameBox = new TextBoxWidget();
                // Name input takes at most 100 characters and description at most 1000; commit
                // trims both, so leading and trailing spaces are never stored.
                nameBox.setMaxLength(100);
                nameBox.addStyleName("role-name");

                HorizontalContainer hcRole = new HorizontalContainer();
                hcRole.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
                hcRole.add(nameLabel);
                hcRole.add(nameBox);
                hcRole.addStyleName("role-name-cont");
                // description
                descriptionLabel = new LabelWidget("Description");
                descriptionLabel.addStyleName("role-descr-label");
                descriptionBox = new TextBoxWidget();
                descriptionBox.setMaxLength(1000);
                descriptionBox.addStyleName("role-descr");

                HorizontalContainer hcDescr = new HorizontalContainer();
                hcDescr.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
                hcDescr.add(descriptionLabel);
                hcDescr.add(descriptionBox);
                hcDescr.addStyleName("role-descr-cont");

                // Reads the detail feature's modules field when this view is built, so a list
                // assigned to that field later does not reach this view.
                moduleTable = new ModuleTable(modules);

                // Header row of three equal cells: back button on the left, name centred,
                // description on the right.
                HorizontalContainer row1 = new HorizontalContainer();
                row1.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

                row1.add(backButton);
                row1.setCellWidth(backButton, "33%");
                row1.add(hcRole);
                row1.setCellHorizontalAlignment(hcRole, HasHorizontalAlignment.ALIGN_CENTER);
                row1.setCellWidth(hcRole, "33%");

                row1.add(hcDescr);
                row1.setCellHorizontalAlignment(hcDescr, HasHorizontalAlignment.ALIGN_RIGHT);
                row1.setCellWidth(hcDescr, "33%");
                row1.addStyleName("role-detail-header");

                // Add all rows to the content container
                contentContainer.add(row1);
                contentContainer.add(moduleTable);
                contentContainer.addStyleName("content-container");

                // Runs last because revert writes into nameBox, descriptionBox and moduleTable,
                // which must all exist by this point.
                revert();
            }

            /**
             * Checks if is save allowed.
             * @param isSaveAllowed flag : to set the save
             */
            public void setSaveAllowed(boolean isSaveAllowed) {
                // The flag is stored on the enclosing RoleDetailFeature, not on this view, so any
                // view reads the value last set by getView.
                RoleDetailFeature.this.isSaveAllowed = isSaveAllowed;
            }

            /**
             * Checks if is save allowed.
             * 
             * @return true, if is save allowed.
             */
            public boolean isSaveAllowed() {
                return isSaveAllowed;
            }

            @Override
            public void commit() {
                // Copies the trimmed name, the trimmed description and the permission ids chosen
                // in the module table into the wrapped UiRole; no server call happens here.
                record.getRole().setName(nameBox.getText().trim());
                record.getRole().setDescription(descriptionBox.getText().trim());
                record.getRole().setPermissionIds(moduleTable.getData());
            }

            @Override
            public RoleRecord getRecord() {
                return record;
            }

            @Override
            public void revert() {
                // Throws away unsaved edits by copying the role's current name, description and
                // permission ids back into the form.
                nameBox.setText(record.getRole().getName());
                descriptionBox.setText(record.getRole().getDescription());
                moduleTable.setData(record.getRole().getPermissionIds());
            }

            @Override
            public void save() {
                callback.save(this);
            }

            @Override
            public void cancel() {
                callback.cancel(this);
            }

            @Override
            public Widget getWidget() {
                String roleName = record.getRole().getName();

                if (roleName == null) {
                    roleName = "";
                }

                // Returns the same mainContainer on every call for this view.
                mainContainer.add(contentContainer);
                mainContainer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

                return mainContainer;
            }

            @Override
            public void release() {
                // nothing to do.
            }

            @Override
            public String getStyleName() {
                return null;
            }

            /**
             * Save failed will display the detailed error message into the div which coming from the server side.
             * 
             * @param t
             *            the throwable
             */
            public void saveFailed(Throwable t) {
                // Validation messages are joined as HTML lines, so messages "A" and "B" become
                // "A<br/>B<br/>", and the message area is made visible first; any other throwable
                // only sets its localized message as the error HTML.
                if (t instanceof ValidationException) {
                    ValidationException ve = (ValidationException) t;
                    StringBuffer messagesSB = new StringBuffer();
                    for (String message : ve.getValidationMessages()) {
                        messagesSB.append(message).append("<br/>");
                    }

                    listContainer.getMessageArea().setVisible(true);
                    listContainer.setErrorHTML(messagesSB.toString());
                }
                else {
                    listContainer.setErrorHTML(t.getLocalizedMessage());
                }
            }
        }

        /**
         * GWT.create supplies the localized texts that delete uses for its error and its confirm
         * prompt.
         */
        private RealmConstants constants = GWT.create(RealmConstants.class);

        /**
         * The Constructor.
         */
        public RoleDetailFeature() {
            // Passes the key serializer to the base feature, which uses it to turn role keys into
            // strings and back.
            super(new UiRoleKeySerializer());
        }

        /**
         * Filled by RoleDataProvider.initialize and read by each new detail view; it stays null
         * until that RPC succeeds.
         */
        protected List<UiModule> modules;
        /**
         * Holds only the most recently created view, since getView replaces it on each call.
         */
        private RoleRecordDetailView roleRecordDetailView;
        /**
         * Save permission for the current view, worked out in getView and set through the view's
         * setSaveAllowed.
         */
        private boolean isSaveAllowed;

        /**
         * Gets the role record detail view.
         * 
         * @return the role record detail view
         */
        public RoleRecordDetailView getRecordDetailView() {
            return roleRecordDetailView;
        }

        @Override
        public void delete(final List<RoleRecord> records, final AsyncCallback<Void> callback) {

            // An empty selection fails at once with a localized RoleDeletionException, and the
            // server is not called.
            if (records.size() == 0) {
                callback.onFailure(new RoleDeletionException(constants.noRoleCheckBoxSelected()));
                return;
            }

            // Declining the browser's confirm dialog reports success without deleting anything, so
            // the callback alone does not show whether roles were removed.
            if (!Window.confirm(constants.roleDeleteConfirmation())) {
                callback.onSuccess(null);
                return;
            }

            // Collects the key of each selected role so that all of them go to the server in a
            // single deleteRoles call.
            List<UiRoleKey> roleKeys = new ArrayList<UiRoleKey>();
            for (RoleRecord record : records) {
                roleKeys.add(record.getRole().getKey());
            }

            roleService.deleteRoles(roleKeys, new NeptuneAsyncCallback<Void>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    callback.onSuccess(null);
                }

            });
        }

        @Override
        public void getNew(AsyncCallback<RoleRecord> callback) {
            // A new record wraps a freshly built UiRole; nothing reaches the server until save.
            callback.onSuccess(new RoleRecord(new UiRole()));
        }

        @Override
        public DetailView<UiRoleKey, RoleRecord> getView(final RoleRecord record,
                DetailViewCallback<UiRoleKey, RoleRecord> callback) {
            roleRecordDetailView = new RoleRecordDetailView(record, callback);
            // Administrator roles can never be saved here; for other roles an assigned key calls
            // for RoleManagement_Modify and an unassigned one for RoleManagement_Create. For
            // example, a non-administrator role with an assigned key and a user holding only
            // RoleManagement_Create gives saveAllowed false.
            boolean readOnly = record.getRole().isAdministratorRole();
            boolean hasKey = record.getKey().isValueAssigned();
            String permission = hasKey ? "RoleManagement_Modify" : "RoleManagement_Create";

            boolean saveAllowed = !readOnly && ClientAuthorizationManager.isAuthorized(new String[]{permission});

            roleRecordDetailView.setSaveAllowed(saveAllowed);

            return roleRecordDetailView;
        }

        @Override
        public boolean showCreateButton() {
            // Both showCreateButton and showDeleteButton return false, so this feature shows
            // neither button.
            return false;
        }

        @Override
        public boolean hasDetailLink(Column<?, RoleRecord> column) {
            // Only the name column links to the detail view, and only for users holding
            // RoleManagement_View; all other users get no detail links at all.
            if (ClientAuthorizationManager.isAuthorized(new String[]{"RoleManagement_View"})) {
                return column.getName().equals("name");
            }
            return false;
        }

        @Override
        public void save(final RoleRecord record, final AsyncCallback<Void> callback) {
            UiRole role = record.getRole();
            // Sends the role as it stands in the record, so commit must have run first for the
            // form's edits to be included.
            roleService.save(role, new NeptuneAsyncCallback<UiRole>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UiRole result) {
                    // Replaces the record's UiRole with the copy the server returned, so the
                    // record's key and fields match the saved version.
                    record.updateRole(result);
                    callback.onSuccess(null);
                }
            });

        }

        @Override
        public boolean showDeleteButton() {
            return false;
        }

        public RoleRecordDetailView getRoleRecordDetailView() {
            return roleRecordDetailView;
        }
    }

    /**
     * The Class RoleRecord.
     */
    public static final class RoleRecord implements Record<UiRoleKey> {
        /**
         * Changes only through updateRole; getKey reads the current role's key, so the key can
         * change once a save replaces the role.
         */
        private UiRole role;

        public RoleRecord(UiRole role) {
            this.role = role;
        }

        public UiRole getRole() {
            return role;
        }

        public void updateRole(UiRole role) {
            this.role = role;
        }

        @Override
        public UiRoleKey getKey() {
            return role.getKey();
        }

    }

    /**
     * GWT.create builds the RPC proxy, and the relative path declared on RoleUiService decides
     * where its calls go.
     */
    private final RoleUiServiceAsync roleService = GWT.create(RoleUiService.class);

    private final RoleDataProvider dataProvider = new RoleDataProvider();
    private final PageFeature pageFeature;
    private final RoleDetailFeature detailFeature;
    private final SortFeatureImpl<UiRoleKey, RoleRecord> sortFeature;
    private final BookmarkFeature bookmarkFeature;
    /**
     * Limits passed to LabelEllipsedView by the name and description columns.
     */
    public static final int NAME_COLUMN_MAX_WIDTH = 35;
    public static final int DESCRIPTION_COLUMN_MAX_WIDTH = 50;

    /**
     * Built in a field initializer from dataProvider, which is declared above it and so exists
     * first; the features are added to the table in the constructor.
     */
    private final Table<UiRoleKey, RoleRecord> table = new Table<UiRoleKey, RoleRecord>(dataProvider);
    private final WidgetMenuItem.AnchorChangeListener anchorChangeListener;

    /**
     * The Constructor.
     */
    public RoleTableProvider() {
        table.setWidth("100%");

        pageFeature = new CookieStoreBasedPageFeatureImpl("roleList");
        detailFeature = new RoleDetailFeature();
        // Default sort is ascending by name, and name is the only column added to the sortable
        // list.
        sortFeature = new SortFeatureImpl<UiRoleKey, RoleRecord>(dataProvider.nameColumn, SortOrder.ASCENDING);
        sortFeature.getSortableColumns().add(dataProvider.nameColumn);
        bookmarkFeature = new BookmarkFeatureImpl();

        // Features are registered once all four feature fields are set, since the data provider's
        // RPC callbacks read pageFeature, sortFeature and detailFeature through the outer
        // instance.
        table.addDetailFeature(detailFeature);
        table.addSortFeature(sortFeature);
        table.addPageFeature(pageFeature);
        table.addBookmarkFeature(bookmarkFeature);
        // The listener is created last, after the table and all of its features are set up, and
        // receives this provider.
        anchorChangeListener  = new RoleMenuAnchorChangeListener(this);
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        // Forwards the notifier to the table; it is a different object from the listener that
        // getAnchorChangeListener returns.
        table.setAnchorChangeNotifier(anchorChangeNotifier);
    }

    public Table<UiRoleKey, RoleRecord> getTable() {
        return table;
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    protected RoleDetailFeature getRoleDetailFeature() {
        return detailFeature;
    }
 }
