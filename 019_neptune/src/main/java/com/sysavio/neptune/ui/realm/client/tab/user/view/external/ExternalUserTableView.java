package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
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
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasRecordClickHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Table view (listing) for backoffice external users in the current realm.
 */
public final class ExternalUserTableView extends LazyView
    implements HasViewCancelHandlers, HasRecordClickHandlers<ExternalUserRecord> {

    /**
     * The backoffice user configuration.
     */
    private final UiUserConfiguration configuration;

    /**
     * The busy indicator that will service all data providers on the page by
     * showing/removing the busy indicator during the corresponding async
     * call.
     */
    private final BusyIndicator busyIndicator;

    /**
     * Root container.
     */
    private VerticalPanel tableContainer;

    /**
     * Criteria text box.
     */
    private TextBox criteriaTextBox;

    /**
     * Search button.
     */
    private Button searchButton;

    /**
     * The external user table data provider.
     */
    private ExternalUserDataProvider dataProvider;

    /**
     * The external user table.
     */
    private Table<String, ExternalUserRecord> table;

    /**
     * The type-safe resource bundle access object.
     */
    private RealmConstants constants;

  /**
  *
  * The style name for this widget.
  *
  */
 private static final String STYLE_NAME = "realm-ExternalUserTableView";

 /**
 *
 * The style name for the criteria panel.
 *
 */
 private static final String STYLE_CRITERIA_PANEL =
     "realm-ExternalUserTableView-criteriaPanel";

 /**
 *
 * The style name for the criteria label.
 *
 */
 private static final String STYLE_CRITERIA_LABEL =
     "realm-ExternalUserTableView-criteriaLabel";

 /**
 *
 * The style name for the criteria text box.
 *
 */
 private static final String STYLE_CRITERIA_TEXTBOX =
     "realm-ExternalUserTableView-criteriaTextBox";

 /**
 *
 * The style name for the criteria button.
 *
 */
 private static final String STYLE_CRITERIA_BUTTON =
     "realm-ExternalUserTableView-criteriaButton";

 /**
 *
 * The style name for the filler between the criteria panel
 *  and the table.
 */
 private static final String STYLE_SECTION_SEPARATOR =
     "realm-ExternalUserTableView-sectionSeparator";

 /**
 *
 * The style name for the table.
 *
 */
 private static final String STYLE_TABLE = "realm-ExternalUserTableView-table";

 /**
  *
  * The cookie prefix.
  */
 private static final String COOKIE_PREFIX = "realm_externalUserTable";

 /**
  *
  * The anchor token which stores the search criteria.
  */
 private static final String CRITERIA_TOKEN = "searchCriteria";

 /**
  * The container.
  */
 private ResizableContainer container;

 /**
  * Cancel button.
  */
 private ButtonWidget cancelButton;

    /**
     * Constructs a new instance.
     *
     * @param configuration The backoffice user configuration
     * @param busyIndicator The busy indicator to use
     * @param container The container
     */
    public ExternalUserTableView(final UiUserConfiguration configuration,
        final BusyIndicator busyIndicator, final ResizableContainer container) {
        // The child widgets are built later in createWidget, so the table and the criteria text
        // box are null until the widget is created.
        super();
        this.configuration  = configuration;
        this.container = container;
        this.busyIndicator  = busyIndicator;
        addStyleName(STYLE_NAME);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite
     * .View#reset()
     */
    @Override
    public void reset() {
        // Until createWidget has run there is nothing to clear, and the table is still null.
        if (getWidget() == null) {
            return;
        }


        setSearchCriteria(null);

        // An uninitialized table has no state to reset and cannot show its list yet.
        if (table.isInitialized() == true) {
            table.reset();
            table.showListView();
        }
    }

    /**
     * Refreshes the table.
     * @param showFirstPage Whether or not to show the first page
     */
    public void refresh(final boolean showFirstPage) {
        // This builds the table first, because the page feature below does not exist before
        // createWidget.
        ensureWidget();

        if (showFirstPage == true) {
            // The page number is set before the table is initialized and refreshed, so the next
            // fetch starts on page 1.
            table.getPageFeature().setPageNumber(1);
        }

        this.initializeTable(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                // No-op
            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                // Reset without clearing, then show the list, then fetch. The refresh must come
                // last so it loads into the list view that was just shown. On failure the table
                // stays as it was.
                table.reset(false);
                table.showListView();
                table.refresh();
            }
        });
    }

    /**
     * Returns the user search criteria.
     *
     * @return The criteria (can be null)
     */
    public String getSearchCriteria() {
        // Before the widget exists this returns null rather than an empty string.
        if (getWidget() == null) {
            return null;
        }

        return criteriaTextBox.getText();
    }

    /**
     * Sets the user search criteria.
     *
     * @param criteria The criteria (can be null)
     */
    public void setSearchCriteria(final String criteria) {
        this.ensureWidget();
        // A null criteria clears the text box. getSearchCriteria then returns "" instead of null.
        criteriaTextBox.setText(criteria != null ? criteria : "");
    }

    /**
     * Returns the current selected records.
     *
     * @return The selected records
     */
    public List<ExternalUserRecord> getSelectedRecords() {
        // This needs the widget to exist, because the table is null until createWidget runs.
        return table.getSelectedRecords();
    }

    /**
     * Returns whether or not the table is currently displayed.
     *
     * @return Whether the table is displayed
     */
    public boolean isShowingListView() {
        // The null check lets callers ask before the widget is built; the answer is then false.
        if (table != null
            && table.isShowingListView() == true) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.sysavio.
     * neptune.widgettoolkit.client.widget.event.
     * HasViewCancelHandlers
     * #addViewCancelHandler
     * (com.sysavio.neptune.
     * widgettoolkit.client.widget.
     * event.ViewCancelHandler)
     */
    @Override
    public HandlerRegistration addViewCancelHandler(
        final ViewCancelHandler handler) {
        return addHandler(handler, ViewCancelEvent.getType());
    }

    @Override
    public HandlerRegistration addRecordClickHandler(
        final RecordClickHandler<ExternalUserRecord> handler) {
        return this.addHandler(handler, RecordClickEvent.getType());
    }

    @Override
    public String getAnchor() {
        // With no widget there is no table state, so the anchor is empty.
        if (getWidget() == null) {
            return "";
        }

        return buildAnchor(table.getTableAnchor());
    }

    @Override
    protected void setWidgetAnchor(final String anchor) {

        // Reset the state of the view before applying the anchor.
        reset();

        // The saved criteria goes back into the text box before the table is initialized and the
        // anchor is applied.
        final TableAnchor tableAnchor =
            table.getBookmarkFeature().parseAnchor(anchor);
        this.setSearchCriteria((String) tableAnchor.getTokens().get(CRITERIA_TOKEN));

        this.initializeTable(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                // No-op
            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                // The anchor is applied only after initialization succeeds. If initialization
                // fails, the anchor is dropped silently.
                table.setTableAnchor(tableAnchor);
            }
        });
    }

    @Override
    protected Widget createWidget() {
        // This local shadows the field and comes from the lazily created bundle.
        final RealmConstants constants = getRealmConstants();

        tableContainer = new VerticalContainer();

        final HorizontalPanel criteriaPanel = new HorizontalContainer();
        criteriaPanel.addStyleName(STYLE_CRITERIA_PANEL);
        criteriaPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        tableContainer.add(criteriaPanel);

        final LabelWidget label =
            new LabelWidget(constants.externalUserCriteriaLabel());
        label.addStyleName(STYLE_CRITERIA_LABEL);
        criteriaPanel.add(label);

        criteriaTextBox = new TextBoxWidget();
        criteriaTextBox.addStyleName(STYLE_CRITERIA_TEXTBOX);
        criteriaTextBox.addKeyPressHandler(new KeyPressHandler() {

            @Override
            public void onKeyPress(final KeyPressEvent event) {
                handleCriteriaTextBoxKeyPress(event);
            }

        });
        criteriaPanel.add(criteriaTextBox);

        searchButton = new ButtonWidget(constants.externalUserSearchButton());
        searchButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                handleSearchButtonClick();
            }
        });
        // The default GWT button class is swapped for the toolkit's button classes.
        searchButton.removeStyleName("gwt-Button");
        searchButton.addStyleName("ebBtn");
        searchButton.addStyleName("ebBtn_color_darkBlue");
        searchButton.addStyleName("search_button_icon");
        searchButton.addStyleName(STYLE_CRITERIA_BUTTON);
        criteriaPanel.add(searchButton);

        // Separator between the criteria panel and the table.
        final SimplePanel sectionSeparator = new SimplePanel();
        final VerticalContainer filler = new VerticalContainer();
        filler.add(new LabelWidget());
        sectionSeparator.setWidget(filler);
        sectionSeparator.addStyleName(STYLE_SECTION_SEPARATOR);

        tableContainer.add(sectionSeparator);

        // The provider is built with this view before the table, because the table's constructor
        // takes it.
        dataProvider = new ExternalUserDataProvider(this);

        table = new Table<String, ExternalUserRecord>(dataProvider);
        table.addStyleName(STYLE_TABLE);
        table.addAnchorChangeHandler(new TableAnchorChangeHandler() {

            @Override
            public void onAnchorChange(final TableAnchorChangeEvent event) {
                handleTableAnchorChange(event.getAnchor());
            }
        });
        tableContainer.add(table);

        // Page state is kept in cookies under the "realm_externalUserTable" prefix.
        final PageFeature pageFeature =
            new CookieStoreBasedPageFeatureImpl(COOKIE_PREFIX);
        pageFeature.setShowTotalCount(true);
        table.addPageFeature(pageFeature);

        // The sort feature exists only when at least one column is sortable. The default sort
        // column is the first sortable one, checked in the order userName, firstName, lastName.
        // For example, with only firstName and lastName sortable, firstName is the default, sorted
        // ascending.
        if (isTableSortingSupported() == true) {
            final Set<Column<?, ExternalUserRecord>> columns =
                new HashSet<Column<?, ExternalUserRecord>>();
            Column<?, ExternalUserRecord> column = null;
            Column<?, ExternalUserRecord> defaultColumn = null;

            if (configuration.isUserNameSortable()) {
                column =
                    dataProvider.getColumn("userName");
                if (defaultColumn == null) {
                    defaultColumn = column;
                }
                columns.add(column);
            }

            if (configuration.isFirstNameSortable() == true) {
                column =
                    dataProvider.getColumn("firstName");
                if (defaultColumn == null) {
                    defaultColumn = column;
                }
                columns.add(column);
            }

            if (configuration.isLastNameSortable() == true) {
                column =
                    dataProvider.getColumn("lastName");
                if (defaultColumn == null) {
                    defaultColumn = column;
                }
                columns.add(column);
            }

            final SortFeature<String, ExternalUserRecord> sortFeature =
                new SortFeatureImpl((Column) defaultColumn, SortOrder.ASCENDING);
            sortFeature.getSortableColumns().addAll(columns);
            table.addSortFeature(sortFeature);
        }

        // getAnchor, setWidgetAnchor and buildAnchor all go through this feature, so it must be
        // added before any of them runs.
        final BookmarkFeature bookmarkFeature = new BookmarkFeatureImpl();
        table.addBookmarkFeature(bookmarkFeature);

        cancelButton = new ButtonWidget(constants.cancelButton());
        cancelButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                handleCancelButtonClick();
            }
        });
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        // The cancel button lives in the shared container under the user tab, not in
        // tableContainer. It is shown again each time this widget is created.
        container.addButton(constants.userTab(), cancelButton);
        showCancelButton();

        return tableContainer;
    }

    /**
     * Returns the constants bundle.
     *
     * @return The constants bundle
     */
    RealmConstants getRealmConstants() {
        if (constants == null) {
            constants = GWT.create(RealmConstants.class);
        }
        return constants;
    }

    /**
     * Returns the table.
     *
     * @return The table
     */
    Table<String, ExternalUserRecord> getTable() {
        return table;
    }

    /**
     * Returns the busy indicator used by the view.
     *
     * @return The busy indicator
     */
    BusyIndicator getBusyIndicator() {
        return busyIndicator;
    }

    /**
     * Builds the view anchor for the given table anchor.
     *
     * @param tableAnchor The table anchor
     * @return The view anchor
     */
    private String buildAnchor(final TableAnchor tableAnchor) {

        final String criteria = getSearchCriteria();
        // The criteria token is added only for non-blank text, so "  " is left out of the anchor.
        // Restoring that anchor then clears the text box. This call also changes the tokens of the
        // anchor passed in.
        if (criteria != null && criteria.trim().isEmpty() == false) {
            tableAnchor.getTokens().put(CRITERIA_TOKEN, criteria);
        }

        // The anchor is built by the bookmark feature, so the table must already exist.
        return table.getBookmarkFeature().buildAnchor(tableAnchor);
    }

    /**
     * Initializes the table if necessary.
     *
     * @param callback The async callback
     */
    private void initializeTable(final AsyncCallback<Void> callback) {
        // When the table is already initialized, the callback runs at once, before this method
        // returns.
        if (table.isInitialized() == true) {
            callback.onSuccess(null);
            return;
        }

        table.initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Returns whether or not the table column sorting support is
     *  enabled for the authenticated user.
     *
     * @return True if support is enabled; false otherwise
     */
    private boolean isTableSortingSupported() {

        // A null configuration, or one with no sortable column, turns sorting off. createWidget
        // reads the configuration only after this check.
        if (configuration != null
            && (configuration.isUserNameSortable()
                || configuration.isFirstNameSortable()
                || configuration.isLastNameSortable() ) ) {

            return true;
        }

        return false;
    }

    /**
     * Handles the criteria text box key press event.
     *
     * @param event The event
     */
    private void handleCriteriaTextBoxKeyPress(final KeyPressEvent event) {
        // Enter goes through the search button's click handler, so the keyboard and the mouse take
        // the same search path.
        if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
            searchButton.click();
        }
    }

    /**
     * Handles the search button click event.
     */
    private void handleSearchButtonClick() {
        // Every new search starts again from page 1.
        table.getPageFeature().setPageNumber(1);
        this.initializeTable(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                // No-op
            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                // This is the same reset, show and refresh order as in refresh.
                table.reset(false);
                table.showListView();
                table.refresh();
                // The table itself does not fire an anchor change for a new criteria, so it is
                // fired here. That keeps the view anchor in step with the search text.
                handleTableAnchorChange(table.getTableAnchor());
            }
        });
    }

    /**
     * Handles table anchor changes notifying any anchor change listeners.
     *
     * @param tableAnchor The table anchor
     */
    private void handleTableAnchorChange(final TableAnchor tableAnchor) {
        this.fireViewAnchorChangeEvent(buildAnchor(tableAnchor));
    }

    /**
     * Handles the cancel button click event.
     */
    private void handleCancelButtonClick() {
        // The container is reset and the button hidden before the event fires, so cancel listeners
        // already see the button hidden.
        container.reset();
        cancelButton.setVisible(false);
        this.fireEvent(new ViewCancelEvent());
    }

    /**
     * Causes the table to notify listeners of the corresponding event.
     *
     * @param record The record
     */
    void handleTableRecordClick(final ExternalUserRecord record) {
        // The record is passed on as a RecordClickEvent to the handlers added through
        // addRecordClickHandler.
        fireEvent(new RecordClickEvent<ExternalUserRecord>(record));
    }

    private void showCancelButton() {
        cancelButton.setVisible(true);
    }

    public ButtonWidget getCancelButton() {
        return cancelButton;
    }

}
