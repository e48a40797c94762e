/*
 * Lists components in a lazily built table and turns user actions into events. On first use,
 * createWidget builds the table with a data provider, cookie-stored paging, ascending sort by name
 * over every provider column, and bookmark anchors. refresh and setWidgetAnchor both go through
 * initializeTable, which initializes the table once and runs the follow-up work in a callback.
 * Create and delete buttons exist only for authorized users and sit in the shared resizable
 * container. Clicking create or a record hides them, and resetButtons puts them back and shows
 * them again.
 */
package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.componentmgr.client.i18n.ComponentManagerConstants;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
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
 * A lazily created view that lists the components in a table, with buttons to
 * create and delete components.
 */
class ComponentTableView extends LazyView implements HasRecordClickHandlers<ComponentRecord> {

    /**
     * Set by the constructor and handed out through getBusyIndicator.
     */
    private final BusyIndicator busyIndicator;

    /**
     * Created in createWidget with this view as a back reference; null until then.
     */
    private ComponentDataProvider dataProvider;

    /**
     * Null until createWidget runs, so isShowingListView checks for null and reset and getAnchor
     * check getWidget first.
     */
    private Table<UiComponentKey, ComponentRecord> table;

    /**
     * Filled on first call to getComponentConstants and reused afterwards.
     */
    private ComponentManagerConstants constants;

    private VerticalContainer tableContainer = null;

    /**
     * Shared button area; resetButtons clears its non-tab buttons container before re-adding this
     * view's buttons.
     */
    private ResizableContainer container;

    private static final String STYLE_NAME = "component-manager-ComponentTableView";
    private static final String STYLE_TABLE = STYLE_NAME + "-table";

    /**
     * Prefix under which the page feature keeps its paging state in cookies.
     */
    private static final String COOKIE_PREFIX = "componentList";

    /**
     * Stays null when the user lacks create permission, which is why every button method checks
     * for null.
     */
    private ButtonWidget createButton;

    /**
     * Stays null when the user lacks delete permission.
     */
    private ButtonWidget deleteButton;

    /**
     * Creates a new view.
     *
     * @param busyIndicator a busy indicator used when displaying details for a record
     * @param container resizable container for buttons
     */
    public ComponentTableView(BusyIndicator busyIndicator,
        ResizableContainer container) {

        this.busyIndicator = busyIndicator;
        this.container = container;

        addStyleName(STYLE_NAME);
    }

    /**
     * Resets the view to its initial state.
     */
    public void reset() {

        // With no widget yet, the table is null and there is nothing to reset.
        if (getWidget() == null) {
            return;
        }

        resetButtons();

        // An uninitialized table has no state to clear, so it is left untouched until
        // initializeTable runs.
        if (table.isInitialized()) {
            table.reset();
            table.showListView();
        }
    }

    /**
     * Refreshes the results in the view.
     *
     * @param showFirstPage if <code>true</code> the first page will be shown
     */
    public void refresh(boolean showFirstPage) {

        // Forces createWidget to run if it has not, so table is non-null for the calls below.
        ensureWidget();

        resetButtons();

        // Setting the page number before initialization means the refresh in the callback loads
        // page 1.
        if (showFirstPage) {
            table.getPageFeature().setPageNumber(1);
        }

        initializeTable(new NeptuneAsyncCallback<Void>() {

            // Failures are ignored here; the table keeps whatever it showed before.
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // Reset, switch to the list view, then reload, in that order, so the fresh data
                // lands in the list view.
                table.reset(false);
                table.showListView();
                table.refresh();
            }
        });
    }

    public List<ComponentRecord> getSelectedRecords() {
        return table.getSelectedRecords();
    }

    /**
     * Returns <code>true</code> if the list view is currently displayed.
     *
     * @return true if the list view is currently displayed
     */
    public boolean isShowingListView() {

        // Returns false both before the table exists and while it shows something other than the
        // list.
        if (table != null && table.isShowingListView()) {
            return true;
        }

        return false;
    }

    public HandlerRegistration addComponentTableViewEventHandler(ComponentTableViewEventHandler handler) {
        return addHandler(handler, ComponentTableViewEvent.getType());
    }

    public HandlerRegistration addRecordClickHandler(RecordClickHandler<ComponentRecord> handler) {
        return addHandler(handler, RecordClickEvent.getType());
    }

    public String getAnchor() {

        if (getWidget() == null) {
            // No table exists yet, so there is no anchor to build.
            return "";
        }

        return table.getBookmarkFeature().buildAnchor(table.getTableAnchor());
    }

    /**
     * Loads the given anchor.
     *
     * @param anchor the anchor
     */
    @Override
    protected void setWidgetAnchor(final String anchor) {

        // Returning to the list view and restoring the buttons comes first; the anchor is applied
        // only after table initialization succeeds.
        reset();

        initializeTable(new NeptuneAsyncCallback<Void>() {

            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                table.setAnchor(anchor);
            }
        });
    }

    /**
     * @see LazyView#createWidget()
     */
    @Override
    protected Widget createWidget() {

        tableContainer = new VerticalContainer();

        ComponentManagerConstants constants = getComponentConstants();

        // The provider receives this view as a back reference; the table takes its columns and
        // data from it.
        dataProvider = new ComponentDataProvider(this);
        table = new Table<UiComponentKey, ComponentRecord>(dataProvider);

        table.addStyleName(STYLE_TABLE);

        // Each table anchor change is turned into a ViewAnchorChangeEvent by
        // handleTableAnchorChange.
        table.addAnchorChangeHandler(new TableAnchorChangeHandler() {

            @Override
            public void onAnchorChange(TableAnchorChangeEvent event) {
                handleTableAnchorChange(event.getAnchor());
            }
        });

        tableContainer.add(table);

        // Paging state is stored under COOKIE_PREFIX, and the total record count is displayed.
        PageFeature pageFeature =
            new CookieStoreBasedPageFeatureImpl(COOKIE_PREFIX);
        pageFeature.setShowTotalCount(true);
        table.addPageFeature(pageFeature);

        // Default sort is the provider's "name" column in ascending order.
        SortFeature<UiComponentKey, ComponentRecord> sortFeature =
            new SortFeatureImpl<UiComponentKey, ComponentRecord>(dataProvider
                .getColumn("name"), SortOrder.ASCENDING);

        // Every column the provider reports becomes sortable, not just the default one.
        sortFeature.getSortableColumns().addAll(dataProvider.getColumns());

        table.addSortFeature(sortFeature);

        BookmarkFeature bookmarkFeature = new BookmarkFeatureImpl();
        table.addBookmarkFeature(bookmarkFeature);

        // The button is only built when canCreateRecords holds, so a null createButton later means
        // the user is not authorized.
        if (canCreateRecords()) {
            createButton = new ButtonWidget(constants.createButton());
            createButton.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    handleCreateButtonClick();
                }
            });
            // The default GWT button style is replaced by the ebBtn styles.
            createButton.removeStyleName("gwt-Button");
            createButton.addStyleName("ebBtn");
            createButton.addStyleName("ebBtn_color_green");
            createButton.addStyleName("create_button_icon");

            container.addButton(null, createButton);
        }

        // Same pattern as the create button, gated on canDeleteRecords.
        if (canDeleteRecords()) {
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

            container.addButton(null, deleteButton);
        }

        return tableContainer;
    }

    ComponentManagerConstants getComponentConstants() {

        // GWT.create produces the i18n implementation once; later calls return the cached
        // instance.
        if (constants == null) {
            constants = GWT.create(ComponentManagerConstants.class);
        }

        return constants;
    }

    Table<UiComponentKey, ComponentRecord> getTable() {
        return table;
    }

    BusyIndicator getBusyIndicator() {
        return busyIndicator;
    }

    boolean canCreateRecords() {

        // Asks the authorization manager about the pair of view and create permission names.
        return ClientAuthorizationManager.isAuthorized(
            new String[]{"ComponentManagement_View", "ComponentManagement_Create"});
    }

    boolean canDeleteRecords() {

        // Asks about the pair of view and delete permission names.
        return ClientAuthorizationManager.isAuthorized(
            new String[]{"ComponentManagement_View", "ComponentManagement_Delete"});
    }

    private void initializeTable(final AsyncCallback<Void> callback) {

        // Already initialized: the callback runs at once, synchronously, instead of waiting for a
        // server round trip.
        if (table.isInitialized()) {
            callback.onSuccess(null);
        }
        else {

            // First use: the table initializes asynchronously and the outcome is passed on to the
            // caller's callback.
            table.initialize(new NeptuneAsyncCallback<Void>() {

                public void onNeptuneFailure(Throwable caught) {
                    // A null callback is tolerated here, although the branch above calls it
                    // without checking.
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
    }

    private void handleCreateButtonClick() {
        // Create hides both buttons before firing CREATE; delete fires DELETE and leaves them
        // visible.
        hideButtons();
        fireEvent(new ComponentTableViewEvent(ComponentTableViewEvent.EventType.CREATE));
    }

    private void handleDeleteButtonClick() {
        fireEvent(new ComponentTableViewEvent(ComponentTableViewEvent.EventType.DELETE));
    }

    private void hideButtons() {

        if (createButton != null) {
            createButton.setVisible(false);
        }

        if (deleteButton != null) {
            deleteButton.setVisible(false);
        }
    }

    private void resetButtons() {

        // Clearing first keeps repeated resets from adding the same buttons twice; it also removes
        // any other non-tab buttons in the shared container.
        container.getNonTabButtonsContainer().clear();

        // Buttons are only created for authorized users
        if (createButton != null) {
            container.addButton(null, createButton);
        }
        if (deleteButton != null) {
            container.addButton(null, deleteButton);
        }

        // Re-adding does not by itself undo hideButtons, so visibility is restored explicitly.
        showButtons();
    }

    private void showButtons() {

        if (createButton != null) {
            // Visibility is re-evaluated against current authorization rather than simply set to
            // true.
            createButton.setVisible(canCreateRecords());
        }
        if (deleteButton != null) {
            deleteButton.setVisible(canDeleteRecords());
        }
    }

    private void handleTableAnchorChange(TableAnchor tableAnchor) {

        // The bookmark feature turns the table anchor into the string that listeners receive.
        String anchor = table.getBookmarkFeature().buildAnchor(tableAnchor);
        fireEvent(new ViewAnchorChangeEvent(anchor));
    }

    void handleTableRecordClick(ComponentRecord record) {
        // A record click hides the buttons, then notifies handlers registered through
        // addRecordClickHandler.
        hideButtons();
        fireEvent(new RecordClickEvent(record));
    }
}
