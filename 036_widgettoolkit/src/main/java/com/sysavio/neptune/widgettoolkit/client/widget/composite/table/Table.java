package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.BookmarkFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.DetailFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.ExpandingFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.PageFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.SortFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multi-record view that can be configured for many different layouts.  The Table class is composed of one or more 
 * {@link Feature} instances that affect the behaviour or appearance of the widget.
 *
 * @param <K> the key type for each Record of the table.
 * @param <R> the Record type that each column showing this table operates on.
 */
public class Table<K, R extends Record<K>> extends Composite implements INeptuneWidget
{
    /**
     * Holds exactly one view at a time. isShowingView compares against this panel's current widget
     * by identity, so wrappers or copies of a view never match.
     */
    protected final SimplePanel mainPanel;
    private final TableListViewPanel<K, R> listViewPanel;
    protected final DataProvider<K, R> dataProvider; 
    private final InternalTable<K, R> internalTable;
    /**
     * Null until the first showView call, and set back to null by reset(boolean). getTableAnchor
     * writes whatever is here, including null.
     */
    private String viewName = null;
    /**
     * Never null: setListViewName rejects null, so showView can call equals on it without a null
     * check.
     */
    protected String listViewName = DEFAULT_LIST_VIEW_NAME;
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    /**
     * Duplicates and null are refused on add, and handlers are notified in the order they were
     * added.
     */
    private final List<TableAnchorChangeHandler> anchorChangeHandlers = new ArrayList<TableAnchorChangeHandler>();
    private final List<TableViewChangeHandler<K, R>> viewHandlers = new ArrayList<TableViewChangeHandler<K, R>>();
    private final Map<SelectionChangeHandler<K, R>, SelectionChangeHandler<K, R>> selectionWrappers =
        new HashMap<SelectionChangeHandler<K, R>, SelectionChangeHandler<K, R>>();
    
    protected SortFeatureHandler<K, R> sortFeatureHandler;
    private PageFeatureHandler<K, R> pageFeatureHandler;
    private DetailFeatureHandler<K, R> detailFeatureHandler;
    private BookmarkFeatureHandler<K, R> bookmarkFeatureHandler;
    private ExpandingFeatureHandler<K, R> expandingFeatureHandler;
    
    /**
     * Feature handlers in install order. initialize, setAnchor, refresh, reset and anchor-token
     * collection all walk this list in that order. With putAll, a later handler's token overwrites
     * an earlier one that uses the same key.
     */
    protected final List<FeatureHandler<?>> featureHandlers;
    
    /**
     * initializationStarted is set by the first initialize() call and never cleared, even if
     * provider initialization fails. Feature configuration stays locked from then on.
     */
    private boolean initialized = false;
    private boolean initializationStarted = false;
    /**
     * Guards against a second dataProvider.initialize while one is still in flight. It is cleared
     * on both success and failure, so a later initialize() after a failure starts a fresh attempt.
     */
    private boolean providerInitializing = false;
    /**
     * Callbacks queued while the provider initializes. The list is emptied after each outcome, so
     * a callback is notified at most once.
     */
    protected List<AsyncCallback<Void>> initializationCallbacks = new ArrayList<AsyncCallback<Void>>();
    
    /**
     * The default name for our main list view.
     */
    private static final String DEFAULT_LIST_VIEW_NAME = "";
    
    /**
     * Construct the table, wrapping the given DataProvider object and linking the Columns.
     * 
     * @param dataProvider the DataProvider wrapping the data for this table.
     */
    public Table(DataProvider<K, R> dataProvider)
    {
        // No expanding feature: the expanding handler stays null and the list view panel gets a
        // null feature.
        this(dataProvider, null);
    }
    
    /**
     * Construct the table, wrapping the given DataProvider object and linking the Columns.
     * 
     * @param dataProvider the DataProvider wrapping the data for this table.
     * @param expandingFeature the ExpandingFeature to be used.
     */
    public Table(final DataProvider<K, R> dataProvider, final ExpandingFeature<K, R> expandingFeature)
    {
        this.dataProvider = dataProvider;
        this.internalTable = new InternalTable<K, R>(this);
        
        // Create our list of feature handlers.
        this.featureHandlers = new ArrayList<FeatureHandler<?>>();
        
        // Add our optional expandingFeature.
        if (expandingFeature != null)
        {
            // Must run before the list view panel is built, because getExpandingFeature() is
            // passed to its constructor. It also makes the expanding handler the first entry in
            // featureHandlers.
            this.addExpandingFeature(expandingFeature);
        }
        
        // Create our top-level panel widget.
        mainPanel = new SimpleContainer();
        this.mainPanel.setStylePrimaryName(TableConstants.STYLE_TABLE_WIDGET);
        
        // Create the listViewPanel and initialize it with our main column definitions.
        this.listViewPanel = new TableListViewPanel<K, R>(dataProvider, getExpandingFeature());
        // After every data load the list view calls back here. handleListViewUpdated corrects an
        // empty page and then notifies the features.
        this.listViewPanel.addListener(new TableListViewPanel.Listener()
        {
            @Override public void updated()
            {
                handleListViewUpdated();
            }});
        
        // configure our main panel widget.
        mainPanel.setWidget(new LabelWidget(""));
        // The empty label is a placeholder until successful initialization swaps in the list view.
        // Showing a view before that throws.
        this.initWidget(this.mainPanel);
    }
    
    /**
     * Initialize the table list, which may involve a DataProvider initialization phase if options need
     * to be filled in for certain features.  The callback is invoked on completion.  The table must be
     * initialized before it can be displayed.  If table initialization is already complete, then the callback
     * is invoked immediately upon method exit.  Once initialize() has been called, no further configuration
     * changes are allowed on any of the table features.
     * 
     * @param callback the callback to receive completion or failure notification.
     */
    public synchronized void initialize(AsyncCallback<Void> callback)
    {
        // Already Initialized?
        if (this.initialized)
        {
            // Once initialized, the callback runs synchronously and is not queued. A null callback
            // is allowed on every path.
            if (callback != null) callback.onSuccess(null);
            return;
        }
        
        // Remember that we have started initialization, and remember the callback to invoke 
        // when it completes.
        this.initializationStarted = true;
        // Queued before the provider is started, so even a provider that completes synchronously
        // still finds this callback.
        if (callback != null) this.initializationCallbacks.add(callback);
        
        // Have we already initiated the dataprovider initialization?
        if (!this.providerInitializing)
        {
            // Initialize the underlying data provider.
            this.providerInitializing = true;
            // Only one provider initialization is in flight at a time. Repeated initialize() calls
            // while it is pending only add their callbacks.
            dataProvider.initialize(new NeptuneAsyncCallback<Void>()
            {
                @Override public void onNeptuneFailure(Throwable caught)
                {
                    handleProviderInitializationFailure(caught);
                }
                @Override public void onNeptuneSuccess(Void result)
                {
                    handleProviderInitializationSuccess(result);
                }});
        }
    }
    
    /**
     * Are we fully initialized yet?
     * 
     * @return any and all provider initialization has completed, and the user can freely interact with the
     *      table, displaying views and asking for data refreshes.
     */
    public synchronized boolean isInitialized()
    {
        return this.initialized;
    }
    
    /**
     * Validate that initialization has not started.
     * 
     * @param operation the operation to validate.
     */
    protected synchronized void validateNotInitialized(String operation)
    {
        // Already started initialization?
        if (this.initializationStarted)
        {
            String msg = "The table initialization has already started, cannot perform operation: "
                    + operation + " after initialization.";
            // Thrown by every add*Feature and by setListViewName once initialize() has been
            // called, whether or not initialization succeeded.
            throw new RuntimeException(msg);
        }
    }
    
    /**
     * Called when the attempt to initialize the DataProvider fails.
     * 
     * @param error the error that occurred during provider initialization.
     */
    protected synchronized void handleProviderInitializationFailure(Throwable error)
    {
        // initialized stays false, so showView, refresh and reset keep throwing until a later
        // initialize() succeeds.
        providerInitializing = false;
        for (AsyncCallback<Void> callback : initializationCallbacks)
        {
            try
            {
                // An exception from one callback does not stop the remaining callbacks from being
                // notified.
                callback.onFailure(error);
            }
            catch (Exception ignore)
            {
                // ignore exceptions during notification of initialization failure, since they
                // are beyond our control as a widget.
            }
        }
        // Cleared so a retried initialize() notifies only callbacks registered from then on.
        initializationCallbacks.clear();
    }
    
    /**
     * Called when the DataProvider initialization has completed.  We need to now initialize all
     * the features, and then notify anyone required.
     * 
     * @param result the value returned by the successful initialize call.
     */
    protected synchronized void handleProviderInitializationSuccess(Void result)
    {        
        this.providerInitializing = false;
        
        // Initialize all the feature handlers next.
        for (FeatureHandler<?> handler : this.featureHandlers)
        {
            // Handlers initialize before the table is flagged initialized. A handler that calls
            // refresh or showView from here gets a RuntimeException. If a handler throws,
            // initialized stays false and the queued callbacks are not notified.
            handler.initialize();
        }
        
        // Flag as initialized, so we allow normal calls to be made.
        this.initialized = true;
        
        // Show the List View
        showListView();
        
        // Notify all our listeners that we are initialized.
        for (AsyncCallback<Void> callback : initializationCallbacks)
        {
            try
            {
                // The list view is already on display when callbacks run. They receive the
                // provider's result, which is always null for Void.
                callback.onSuccess(result);
            }
            catch (Exception ignore)
            {
                // ignore exceptions during notification of initialization success, since they
                // are beyond our control as a widget.
            }
        }
        // Later initialize() calls take the early-return path and never reach this list.
        initializationCallbacks.clear();
    }
    
    /**
     * Get the current view name for the main view managed by the table.  If it is the list view,
     * then this will match the list view name.  Otherwise, it will match some detail view or other
     * non-list view.
     * 
     * @return the current view name in use, which may be null if no view is set yet.
     */
    public String getViewName()
    {
        return this.viewName;
    }
    
    /**
     * Get the name to be associated with the 'list view' for this table definition.
     * 
     * @return the list view name.
     */
    public String getListViewName()
    {
        return this.listViewName;
    }
    
    /**
     * Set the name to be associated with the 'list view' for this table definition.
     * 
     * @param listViewName the list view name
     */
    public void setListViewName(String listViewName)
    {
        this.validateNotInitialized("setListViewName");
        
        if (listViewName == null)
        {
            throw new IllegalArgumentException("The list view name cannot be null.");
        }
        this.listViewName = listViewName;
    }
    
    /**
     * Show the given view, associating the specified view name with this
     * view.  This method is intended for use by Feature classes activated
     * on the table to show views (for example, the main list view or the
     * details view, as well as custom views).  It is not intended to be
     * called externally by user code.
     * 
     * @param view the view to display.
     * @param viewName the name to be associated with the view currently being set.
     */
    protected void showView(Widget view, String viewName)
    {
        // Validate table is initialized.
        if (!this.isInitialized())
        {
            // Guards every view change, including the list view and the placeholder used by reset.
            String msg = "Cannot set the table view before the table is initialized.";
            throw new RuntimeException(msg);
        }
        
        // Set this as the main display.
        this.mainPanel.setWidget(view);
        
        // Set the new view name, and see if we have to notify about changes.
        String oldViewName = this.viewName;
        // The list-view event fires only when switching from another name, including null, to the
        // list view name. Showing the list view twice in a row fires once. Because reset sets the
        // name to null, the next showListView fires again.
        this.viewName = viewName;
        
        // If we are displaying the list view, and we were not before, signal the view change event.
        if (this.listViewName.equals(viewName) && !this.listViewName.equals(oldViewName))
        {
            TableViewEvent event = new TableViewEvent();
            // Fired after the widget swap, so handlers already see the new view as current.
            this.fireTableListViewEvent(event);
        }
    }
    
    /**
     * Validate that the specified view is currently attached to the display.
     * 
     * @param view the view to validate.
     * @return the specified view is attached.
     */
    protected boolean isShowingView(Widget view)
    {
        // Identity comparison, not equals.
        return this.mainPanel.getWidget() == view;
    }

    /**
     * Display the list view.  It can be called anytime after initialization
     * is complete.
     */
    public void showListView()
    {
        // Throws before initialization, like showView.
        this.showView(this.listViewPanel, this.listViewName);
    }
    
    /**
     * Are we currently displaying the list view?
     * 
     * @return the current view is the list view we provide by default.
     */
    public boolean isShowingListView()
    {
        return this.isShowingView(this.listViewPanel);
    }
    
    /**
     * Add a TableViewChangeHandler to be notified when views change in this
     * table.
     * 
     * @param handler the handler to notify.
     */
    public void addTableViewChangeHandler(TableViewChangeHandler<K, R> handler)
    {
        // Null and duplicate handlers, judged by equals, are ignored.
        if ((handler != null) && !this.viewHandlers.contains(handler))
        {
            this.viewHandlers.add(handler);
        }
    }
    
    /**
     * Remove a previously assigned TableViewChangeHandler.
     * 
     * @param handler the handler to remove.
     */
    public void removeTableViewChangeHandler(TableViewChangeHandler<K, R> handler)
    {
        // Removing a handler that was never added, or null, leaves the list unchanged.
        this.viewHandlers.remove(handler);
    }
    
    /**
     * Fire a Table ListView change event.
     */
    protected void fireTableListViewEvent(TableViewEvent event)
    {
        // Handlers must not add or remove view handlers while being notified. The ArrayList
        // iterator fails with ConcurrentModificationException on such a change.
        for (TableViewChangeHandler<K, R> handler : this.viewHandlers)
        {
            handler.onShowListView(event);
        }
    }
    
    /**
     * Get the anchor representing the current state of the table.
     * 
     * @return the anchor representation for the current state of the table.
     */
    public TableAnchor getTableAnchor()
    {
        // Make a new blank anchor, and set the view name on it.
        TableAnchor anchor = new TableAnchor();
        // The view name may be null here, for example right after reset.
        anchor.setViewName(viewName);
        
        // Iterate over all our feature handlers, asking them to include any 
        // tokens they may wish to format at the present time,
        for (FeatureHandler<?> handler : this.featureHandlers)
        {
            // A handler may return null to contribute no tokens.
            Map<String, String> featureTokens = handler.getAnchorTokens();
            if (featureTokens != null)
            {
                anchor.getTokens().putAll(featureTokens);
            }
        }
        
        // return the anchor to the caller.
        return anchor;
    }
    
    /**
     * Set the various features and display state of the table based on the anchor value
     * supplied.
     * 
     * @param anchor the anchor specifying the new state of the table.
     */
    public void setTableAnchor(TableAnchor anchor)
    {
        // Start by resetting the features, but leave the table columns alone.
        reset();
        
        // Show the list view since we are going to be refreshing.
        showListView();
        
        // Allow each handler to process the anchor in turn, in the order they were added.
        for (FeatureHandler<?> featureHandler : this.featureHandlers)
        {
            // Applied after reset and after the list view is shown. A handler may switch to
            // another view, such as a detail view, and later handlers still see the anchor.
            featureHandler.setAnchor(anchor);
        }

        // If we are displaying the list view, refresh it now.  If not, then one of the 
        // feature handlers made the list view visible and it will decide whether our
        // refresh is needed or not.
        if (this.isShowingListView())
        {
            // Refresh only if no handler moved away from the list view. reset and showListView
            // above already require the table to be initialized.
            this.refresh();
        }
    }

    /**
     * Add a TableAnchorChangeHandler to be notified whenever the state of the
     * table changes, and current anchor should therefore be updated via a call
     * to the getTableAnchor() method.
     * 
     * @param handler the handler to notify when the table state changes.
     * @see #getTableAnchor() 
     */
    public void addAnchorChangeHandler(TableAnchorChangeHandler handler)
    {
        // Null and duplicate handlers, judged by equals, are ignored.
        if ((handler != null) && !this.anchorChangeHandlers.contains(handler))
        {
            this.anchorChangeHandlers.add(handler);
        }
    }
    
    /**
     * Remove a previously assigned TableAnchorChangeHandler.
     * 
     * @param handler the handler to remove.
     */
    public void removeAnchorChangeHandler(TableAnchorChangeHandler handler)
    {
        this.anchorChangeHandlers.remove(handler);
    }
    
    /**
     * To be used when the table is being used by the menu anchor framework via {@link NeptuneToolkit},
     * this property allows a notifier to be attached that will manage change of the main table anchor
     * even when not within the normal anchor history management.
     * 
     * @return an anchor change notifier to handle change of the main anchor without addressing
     *      the anchor history or url.
     */
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier()
    {
        return anchorChangeNotifier;
    }
    
    /**
     * To be used when the table is being used by the menu anchor framework via {@link NeptuneToolkit},
     * this property allows a notifier to be attached that will manage change of the main table anchor
     * even when not within the normal anchor history management.
     * 
     * @param anchorChangeNotifier an anchor change notifier to handle change of the main anchor 
     *      without addressing the anchor history or url.
     */
    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier)
    {
        // May be null. The table itself never reads this field.
        this.anchorChangeNotifier = anchorChangeNotifier;
    }
    
    /**
     * Add a SelectionChangeHandler to be notified of changes to the selection of
     * records in the table view.
     * 
     * @param handler the handler to receive notification of selection changes.
     */
    public void addSelectionChangeHandler(final SelectionChangeHandler<K, R> handler)
    {
        // The wrapper replaces the event source with this Table, so handlers see the Table rather
        // than the list view panel.
        SelectionChangeHandler<K, R> wrapper = new SelectionChangeHandler<K, R>()
        {
            @Override public void onSelectionChange(SelectionChangeEvent<K, R> event)
            {
                handler.onSelectionChange(new SelectionChangeEvent<K, R>(Table.this, event.getSelectedRecords()));
            }};
        this.selectionWrappers.put(handler, wrapper);
        this.listViewPanel.addSelectionChangeHandler(wrapper);
    }
    
    /**
     * Remove a previously added SelectionChangeHandler.
     * 
     * @param handler the previously registered selection change handler.
     */
    public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler)
    {
        SelectionChangeHandler<K, R> wrapper = this.selectionWrappers.remove(handler);
        this.listViewPanel.removeSelectionChangeHandler(wrapper != null ? wrapper : handler);
    }
    
    /**
     * Add a Feature allowing pagination of data in the table.
     * 
     * @param pageFeature the PageFeature to be used.
     */
    public void addPageFeature(PageFeature pageFeature)
    {
        // Each feature may be added once and only before initialize(). Its place in
        // featureHandlers follows call order, and that order drives initialize, setAnchor, reset
        // and refresh.
        validateNotInitialized("addPageFeature");
        
        // Make sure we have not configured this yet.
        if (this.hasPageFeature())
        {
            String msg = "The Page Feature is already installed,"
                + " cannot add this feature again.";
            throw new RuntimeException(msg);
        }
        
        // Add the feature.
        this.pageFeatureHandler = new PageFeatureHandler<K, R>(internalTable, pageFeature);
        this.featureHandlers.add(this.pageFeatureHandler);
    }
    
    /**
     * Check whether the page feature is installed.
     * 
     * @return the page feature is configured.
     */
    public boolean hasPageFeature()
    {
        return (this.pageFeatureHandler != null);
    }
    
    /**
     * Get the PageFeature currently in use.
     * 
     * @return the PageFeature or null if not installed.
     */
    public PageFeature getPageFeature()
    {
        // Null when the feature was never added.
        return (this.hasPageFeature() ? this.pageFeatureHandler.getFeature() : null);
    }
    
    /**
     * Add a Feature allowing sorting of data in the table.
     * 
     * @param sortFeature the SortFeature to be used.
     */
    public void addSortFeature(SortFeature<K, R> sortFeature)
    {
        validateNotInitialized("addSortFeature");
        
        // Make sure we have not configured this yet.
        if (this.hasSortFeature())
        {
            String msg = "The Sort Feature is already installed,"
                + " cannot add this feature again.";
            throw new RuntimeException(msg);
        }
        
        // Add the feature.
        this.sortFeatureHandler = new SortFeatureHandler<K, R>(internalTable, sortFeature);
        this.featureHandlers.add(this.sortFeatureHandler);
    }
    
    /**
     * Check whether the sort feature is installed.
     * 
     * @return the sort feature is configured.
     */
    public boolean hasSortFeature()
    {
        return (this.sortFeatureHandler != null);
    }
    
    /**
     * Get the SortFeature currently in use.
     * 
     * @return the sort feature or null if undefined.
     */
    public SortFeature<K, R> getSortFeature()
    {
        return (this.hasSortFeature() ? this.sortFeatureHandler.getFeature() : null);
    }
    
    /**
     * Add a Feature allowing selection and operation upon details for a selected
     * record in the table.
     * 
     * @param detailFeature the DetailFeature to be used.
     */
    public void addDetailFeature(DetailFeature<K, R> detailFeature)
    {
        validateNotInitialized("addDetailFeature");
        
        // Make sure we have not configured this yet.
        if (this.hasDetailFeature())
        {
            String msg = "The Detail Feature is already installed,"
                + " cannot add this feature again.";
            throw new RuntimeException(msg);
        }
        
        // Add the feature.
        this.detailFeatureHandler = new DetailFeatureHandler<K, R>(internalTable, detailFeature);
        this.featureHandlers.add(this.detailFeatureHandler);
    }
    
    /**
     * Check whether the detail feature is installed.
     * 
     * @return the detail feature is configured.
     */
    public boolean hasDetailFeature()
    {
        return (this.detailFeatureHandler != null);
    }
    
    /**
     * Get the DetailFeature currently in use.
     * 
     * @return the detail feature or null if undefined.
     */
    public DetailFeature<K, R> getDetailFeature()
    {
        return (this.hasDetailFeature() ? this.detailFeatureHandler.getFeature() : null);
    }
    
    /**
     * Cause the handler to show the create view for a new record in the table.
     */
    public void showCreateView()
    {
        // Requires addDetailFeature to have been called; otherwise the handler field is null.
        this.detailFeatureHandler.showCreateView();
    }
    
    /**
     * Cause the handler to show the detail view for the specified record.
     * 
     * @param record the record showing which detail view to display.
     */
    public void showDetailView(R record)
    {
        // Requires addDetailFeature to have been called; otherwise the handler field is null.
        this.detailFeatureHandler.showDetailView(record);
    }
    
    /**
     * Add a Feature allowing bookmarking of table pages and views.
     * 
     * @param bookmarkFeature the BookmarkFeature to be used.
     */
    public void addBookmarkFeature(BookmarkFeature bookmarkFeature)
    {
        validateNotInitialized("addBookmarkFeature");
        
        // Make sure we have not configured this yet.
        if (this.hasBookmarkFeature())
        {
            String msg = "The Bookmark Feature is already installed,"
                + " cannot add this feature again.";
            throw new RuntimeException(msg);
        }
        
        // Add the feature.
        this.bookmarkFeatureHandler = new BookmarkFeatureHandler<K, R>(internalTable, bookmarkFeature);
        this.featureHandlers.add(this.bookmarkFeatureHandler);
    }
    
    /**
     * Check whether the bookmark feature is installed.
     * 
     * @return the bookmark feature is configured.
     */
    public boolean hasBookmarkFeature()
    {
        return (this.bookmarkFeatureHandler != null);
    }
    
    /**
     * Get the BookmarkFeature currently in use.
     * 
     * @return the bookmark feature or null if undefined.
     */
    public BookmarkFeature getBookmarkFeature()
    {
    	return (this.hasBookmarkFeature() ? this.bookmarkFeatureHandler.getFeature() : null);
    }
    
    /**
     * Set the anchor in the table, which will cause the table to refresh itself
     * based on the new anchor information.  This delegates to the
     * BookmarkFeatureHandler, so it must be installed before this method is called.
     * 
     * @param anchor the anchor that is being set.
     */
    public void setAnchor(String anchor)
    {
        // Requires addBookmarkFeature to have been called; the handler field is otherwise null.
        this.bookmarkFeatureHandler.handleBrowserAnchorChange(anchor);
    }
    
    /**
     * Update the anchor for the table to match the current state of the display,
     * including any additional features.
     * 
     * @see #setAnchor(String)
     */
    public void updateAnchor()
    {
        // Builds the anchor from the current view name and feature tokens, then notifies the
        // anchor change handlers.
        this.fireAnchorChangeEvent();
    }
    
    /**
     * Add a Feature allowing Expanding a table row to show more details.
     * 
     * @param expandingFeature the ExpandingFeature to be used.
     */
    private void addExpandingFeature(ExpandingFeature<K, R> expandingFeature)
    {
        // Private and called only from the constructor, so these checks always pass there.
        validateNotInitialized("addExpandingFeature");
        
        // Make sure we have not configured this yet.
        if (this.hasExpandingFeature())
        {
            String msg = "The Expanding Feature is already installed,"
            + " cannot add this feature again.";
            throw new RuntimeException(msg);
        }
        
        // Add the feature.
        this.expandingFeatureHandler = new ExpandingFeatureHandler<K, R>(internalTable, expandingFeature);
        this.featureHandlers.add(this.expandingFeatureHandler);
    }
    
    /**
     * Check whether the expanding feature is installed.
     * 
     * @return the expanding feature is configured.
     */
    public boolean hasExpandingFeature()
    {
        return (this.expandingFeatureHandler != null);
    }
    
    /**
     * Get the ExpandingFeature currently in use.
     * 
     * @return the ExpandingFeature or null if undefined.
     */
    public ExpandingFeature<K, R> getExpandingFeature()
    {
    	return (this.hasExpandingFeature() ? this.expandingFeatureHandler.getFeature() : null);
    }
    
    /**
     * Refresh the table contents, selections, and pagination controls from the data.
     * The table must be initialized before this can be done.
     */
    public void refresh()
    {
        // Validate pre-requisites.
        if (!this.isInitialized()) 
        {
            // Refresh is only allowed after the provider and all features have initialized.
            throw new RuntimeException("Cannot refresh the table until initialization completes.");
        }
        
        // Refresh the listing of data from our data provider.
        this.listViewPanel.refresh();
    }
    
    /**
     * Reset the pagination, sorting, selection, and form contents, and remove any table data.
     * The table must have been initialized before this call can be made.
     */
    public void reset()
    {
        // Resets the features as well as the data and view.
        this.reset(true);
    }

    /**
     * Reset the view based on the flag passed.
     * 
     * @param resetFeatures a flag that indicates if all Features should be reset as well.
     */    
    
    public void reset(boolean resetFeatures)
    {
        // Checked here, though the showView call below would also throw before initialization.
        if (!this.isInitialized())
        {
            String msg = "The table must be initialized before being reset.";
            throw new RuntimeException(msg);
        }
        
        // Wipe out any table data. Set view name to null so that the next call to show
        // the list view signals a view change.
        this.listViewPanel.clearRecords();
        // Records are cleared before the placeholder replaces the list view.
        this.showView(new LabelWidget(""), null);
        
        // Reset all the feature handlers.
        if (resetFeatures)
        {
            for (FeatureHandler<?> handler : this.featureHandlers)
            {
                // Features are reset after the data is cleared and the view is dropped, and in
                // install order.
                handler.reset();
            }
        }
    }

    
    /**
     * Check whether this table is currently displayed.  This method will check 
     * whether the current widget is visible and whether all parent widgets are
     * also visible.
     * 
     * @return the current widget appears to be visible and attached.
     */
    public boolean isDisplayed()
    {
        // Are we attached?
        if (!this.isAttached()) return false;
        
        // Are we and our parent widgets displayed?
        Widget current = this;
        // Walks up the parents until the first hidden widget. Reaching null means every ancestor
        // reported visible. The attached check comes first because a detached widget can have
        // all-visible ancestors.
        while ((current != null) && current.isVisible())
        {
            current = current.getParent();
        }
        
        // if we didn't hit a hidden element, then we are probably on display.
        // the browser will have to tell us for sure, but this is a decent
        // guess, and the best we can offer.
        return (current == null);
    }
    
    /**
     * Get all records for the rows in this Table.
     * 
     * @return the records for this table.
     */
    public List<R> getRecords()
    {
        return this.listViewPanel.getRecords();
    }
    
    /**
     * Get all records currently selected for the rows in this Table.
     * 
     * @return the records currently selected for this table.
     */
    public List<R> getSelectedRecords()
    {
        return this.listViewPanel.getSelectedRecords();
    }
    
    /**
     * Get the number of data rows actually being displayed in this table, not including
     * the header or footer rows.
     * 
     * @return the number of actual data rows being displayed.
     */
    public int getDataRowCount()
    {
        return this.listViewPanel.getDataRowCount();
    }
    
    /**
     * Add a widget to the action container of the list view.
     * 
     * @param widget the widget that will perform operations on this table.
     */
    public void registerWidgetOnActionContainer(Widget widget)
    {
        this.listViewPanel.getActionContainer().add(widget);
    }
    
    /**
     * Obtain the panel used to add new top-level widgets that are not
     * associated with known table columns.
     * 
     * @return the panel used to add new top-level widgets.
     */
    public HorizontalContainer getActionContainer()
    {
        return this.listViewPanel.getActionContainer();
    }
    
    /**
     * Retrieves a list of the visible columns that are being shown for this table.
     * 
     * @return the list of visible columns.
     */
    List<Column<?, R>> getColumns()
    {
        return this.listViewPanel.listVisibleColumns();
    }
    
    /**
     * Obtain the list of widgets for a specified visible column.  This is *NOT* an
     * API available to external users of the Table class.
     * 
     * @param column the column whose widgets should be returned.
     * @return the list of widgets present on the specified column.
     */
    List<Widget> getWidgetsForColumn(Column<?, R> column)
    {
        return this.listViewPanel.listWidgetsForVisibleColumn(column);
    }
    
    /**
     * Return the record associated with the specified data row widget.
     * 
     * @param widget the data row widget whose record should be returned.
     * @return the record associated with that widget.
     */
    R getRecordForWidget(Widget widget)
    {
    	return this.listViewPanel.getRecordForWidget(widget);
    }

    /**
     * Retrieve the record associated with the specified key from the data provider.
     * 
     * @param key the key of the record to retrieve.
     * @param callback the callback receiving the record.
     */
    void getRecordForKey(K key, AsyncCallback<R> callback)
    {
    	this.dataProvider.getRecord(key, callback);
    }
    
    /**
     * Retrieve the widget for the column header parent panel.
     * 
     * @param column the column for which the header should be returned.
     * @return the header widget hosting the specified column.
     */
    public HorizontalPanel getHeaderWidgetForColumn(Column<?, R> column)
    {
        return this.listViewPanel.getHeaderColPanelForColumn(column);
    }
    
    /**
     * Retrieve the widget for the column header label.
     * 
     * @param column the column for which the header should be returned.
     * @return the label for the specified column
     */
    public Label getHeaderWidgetLabelForColumn(Column<?, R> column)
    {
        return this.listViewPanel.getHeaderLabelForColumn(column);
    }
    
    /**
     * Get the panel used to hold the pagination widgets.
     * 
     * @return the pagination panel.
     */
    public SimpleContainer getPaginationPanel()
    {
        return this.listViewPanel.getPaginationPanel();
    }
    
    /**
     * Retrieve the checkbox widget for the header row.
     * 
     * @return the header row checkbox widget.  
     */
    public CheckBox<R> getHeaderRowCheckBox()
    {
        return this.listViewPanel.getHeaderRowCheckBox();
    }
    
    /**
     * Retrieve the list of checkbox widgets defined for the data rows.
     * 
     * @return the list of check box widgets for the data rows.
     */
    public List<CheckBox<R>> getDataRowsCheckBoxes()
    {
        return this.listViewPanel.getDataRowsCheckBoxes();
    }
    
    /**
     * Set the number of records we have on the server.
     * 
     * @param count the total record count as of the completion of the last server query
     *     to the data source.
     */
    void setTotalRecordCount(Integer count)
    {
        // Null is allowed. handleListViewUpdated passes null to clear the count before it
        // re-queries.
        this.listViewPanel.setTotalRecordCount(count);
    }
    
    /**
     * Handle any generic feature-generated event.
     * 
     * @param featureEvent the event to handle.
     */
    void handleFeatureEvent(FeatureEvent featureEvent)
    {
        // If we are displaying the list view, then rebuild the view.
        if (this.isShowingListView())
        {
            // Refresh happens only when the list view is showing. The anchor event below fires
            // regardless of the current view.
            this.refresh();
        }
        
        // Fire an anchoring event if the feature signalled for it.
        if (featureEvent.isAnchorChangeRequired())
        {
            this.fireAnchorChangeEvent();
        }
    }
    
    /**
     * Fire a Table DetailView event.
     */
    void fireDetailViewEvent(TableDetailViewEvent<K, R> event)
    {
        for (TableViewChangeHandler<K, R> handler : this.viewHandlers)
        {
            handler.onShowDetailView(event);
        }
    }
    
    /* Called whenever the list view has been updated with data.  If the current page turned out
     * empty, the page is adjusted before the features are notified.
     */
    protected void handleListViewUpdated() 
    {
    	// See if there are no records left on the current page.
        if (this.hasPageFeature())
        {
            // Record count and page size
            int recordCount = this.getPageFeature().getRecordCount();
            // pageSize must be non-zero when the page comes back empty with records remaining,
            // since it is divided by below.
            int pageSize = this.getPageFeature().getPageSize();
            
            // get the rows on the page
            int dataRows = this.getDataRowCount();
            
            // if feature is set to show total record count then figure out what page we are on and 
            // set it to that page.  else, if record count is 0, set to page 1
            if (this.getPageFeature().showTotalCount())
            {
                // if data rows = 0 and the record count is > 0
                if (dataRows == 0 && recordCount > 0 )
                {
                    // get the last page
                    int lastPage = recordCount / pageSize;
                    // Rounds up to the last page. For example, 45 records with page size 20 gives
                    // 45/20 = 2 with remainder 5, so the last page is 3.
                    if ((recordCount % pageSize) > 0)
                    {
                        lastPage++;
                    }                   
                    this.getPageFeature().setPageNumber(lastPage);
                    // The stale total is cleared before the re-query.
                    this.listViewPanel.setTotalRecordCount(null);
                    // The refresh comes back through the list view listener into this method, so
                    // features are notified on that pass rather than now.
                    this.refresh();
                    return; // return because when the table refreshes again, 
                            // the handlers are going to get called and 
                            // we don't need to do that logic twice
                }
                else if (dataRows == 0 && recordCount == 0)
                {
                	// With no records at all, the page is reset to 1 without a refresh, and
                	// execution falls through to notify features.
                	this.getPageFeature().setPageNumber(1);                 
                }
            }
        }
    	
        // Notify all of our features that the data has been updated in case 
        // they need to do anything.   
        for (FeatureHandler<?> handler : this.featureHandlers)
        {
            // Runs after every data load that did not trigger a page correction, in install order.
            handler.refresh();
        }    
    }
    
    /**
     * Notify the anchor change handlers that something has changed on this table
     * that should be addressed via the anchor, for example a page change.
     */
    protected void fireAnchorChangeEvent()
    {
        // One anchor is built and the same event object is shared by all anchor handlers.
        TableAnchor anchor = this.getTableAnchor();
        TableAnchorChangeEvent event = new TableAnchorChangeEvent(anchor);
        
        for (TableAnchorChangeHandler handler : this.anchorChangeHandlers)
        {
            handler.onAnchorChange(event);
        }
    }
    
    /**
     * Set the selection state of a specified record in the table to either true or
     * false as specified.
     * 
     * @param record the record to set selection for.
     * @param selected the value to set the selected property to.
     */
    public void setSelectedForRecord(R record, boolean selected)
    {
        // Find the specified record, and set its status.
        for (CheckBox<R> checkbox : this.getDataRowsCheckBoxes())
        {
            // Matched with equals, and every matching row is set, not just the first.
            if (checkbox.getRecord().equals(record))
            {
                checkbox.setValue(selected);
            }
        }
    }
    
    /**
     * Set the value of the header row checkbox, if shown.
     * 
     * @param selected the value for the checked property.
     */
    public void setHeaderRowSelected(boolean selected)
    {
        // Sets the header checkbox returned by the list view panel.
        this.getHeaderRowCheckBox().setValue(selected);
    }
    
    /**
     * Add a RefreshListener that will be notified whenever the list view of this table
     * is updated.
     * 
     * @param listener the listener to notify when the table is updated 
     */
    public void addRefreshListener(final RefreshListener listener)
    {
    	this.listViewPanel.addListener(
        	new TableListViewPanel.Listener() 
            { 
                public void updated()
                {
                    listener.updated();
                }
            });
    }
    
    /**
     * Package-private access to the list view for other table classes.
     */
    TableListViewPanel<K, R> getTableListViewPanel()
    {
        return this.listViewPanel;
    }
    
    public Integer getTotalRecordCount()
    {
        // May be null, for example right after an empty page has been corrected.
        return this.listViewPanel.getTotalRecordCount();
    }
    
    public HorizontalContainer getTopPanel()
    {
    	return this.listViewPanel.getTopPanel();
    }
    
    public HorizontalContainer getBottomPanel()
    {
    	return this.listViewPanel.getBottomPanel();
    }
    
    /**
     * A listener for changes of state in the table, usually reloading of the content.
     */
    public interface RefreshListener
    {
		/**
		 * Called each time the list view is updated, through a wrapper that this table registers
		 * on the list view panel.
		 */
		public void updated();
	}


}
