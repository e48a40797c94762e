/*
 * Shows alert items in a paged, sortable table and lets authorized users send the selected command
 * recovery options to the alerts service. refresh loads every item from the service into
 * uiAlertItems. refreshTable then makes sure the widget and table exist, goes back to page one
 * with the new record count, and redraws. getPagedAlertItems sorts that shared list in place and
 * then returns a slice of it. The fix-all button is added only for authorized users; for each
 * chosen command it shows a gear image, disables the row checkbox and sends the batch through
 * recoverAll.
 */
package com.sysavio.neptune.ui.realm.client.alerts.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIServiceAsync;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertComparator;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItemType;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table view that shows alert items
 */
public class AlertTableView extends LazyView {
	/**
	 * GWT deferred-binding proxy for the alerts service; both getAlertItems and recoverAll go
	 * through this one instance.
	 */
	private final IAlertsUIServiceAsync service = GWT.create(IAlertsUIService.class);
	private RealmConstants constants = GWT.create(RealmConstants.class);
	private final BusyIndicator     busyIndicator;
	private VerticalContainer tableContainer;
	private Table<String, AlertItemRecord> alertListTable;
	private AlertItemsTableDataProvider tableDataProvider;
	/**
	 * Holds the full list from the last successful getAlertItems call and stays null until then.
	 * sortAlerts reorders it in place on every page request.
	 */
	private List<UiAlertItem> uiAlertItems;
	
	private static final String STYLE_NAME = "realm-UserTableView";
    private static final String STYLE_TABLE = STYLE_NAME + "-table";
    /**
     * Key prefix handed to the cookie-based page feature, so this table's paging settings are
     * stored apart from other tables.
     */
    private static final String COOKIE_PREFIX = "alertList"; 

    /**
     * Callback for async call to recover some stuffs
     *
     */
    private class RecoverRequestCallback extends NeptuneAsyncCallback<List<String>>
    {

		/**
		 * On success rows disabled in handleFixAllButtonClick stay as they are until the next
		 * refresh. On failure the user is told and the table is reloaded.
		 */
		@Override
		public void onNeptuneFailure(Throwable caught) {
			Window.alert("Error recovering alert items: " + caught.getMessage());
			refresh();
		}

		@Override
		public void onNeptuneSuccess(List<String> result) { }
    	
    }
	
	/**
     * Constructor
     *
     * @param busyIndicator busy indicator
     */
    public AlertTableView(BusyIndicator busyIndicator) {
        super();

        this.busyIndicator = busyIndicator;

        addStyleName(STYLE_NAME);
    }
    
	/**
	 * Refresh alert items table
	 */
	public void refresh() {
		// Both outcomes hide the busy indicator, but only success replaces uiAlertItems and
		// rebuilds the table. A failure keeps the previously loaded items.
		service.getAlertItems(new NeptuneAsyncCallback<List<UiAlertItem>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				Window.alert("Error getting alert items: " + caught.getMessage());
				getBusyIndicator().hide();
			}

			@Override
			public void onNeptuneSuccess(List<UiAlertItem> alerts) {
				getBusyIndicator().hide();
				uiAlertItems = alerts;
				refreshTable();
			}
		});
	}

	/**
	 * Returns one page of the loaded alert items, sorted as requested
	 * @param startIndex start index
	 * @param pageSize page size
	 * @param sortColumn column to sort
	 * @param sortOrder sort order
	 * @return result
	 */
	List<UiAlertItem> getPagedAlertItems(int startIndex,
			int pageSize, String sortColumn, SortOrder sortOrder) {
		List<UiAlertItem> alertItems = new ArrayList<UiAlertItem>();
		// The sort runs before slicing so that page boundaries follow the requested order. Because
		// the shared list is mutated, later calls see this order too.
		sortAlerts(sortColumn, sortOrder);
		// The loop stops after pageSize items or at the end of the list. Example: with 25 items,
		// startIndex 20 and pageSize 10, it copies indices 20 to 24 and returns 5 items; a
		// startIndex at or past 25 returns an empty list.
		for (int index = startIndex; index - startIndex < pageSize && index < uiAlertItems.size(); index++) {
			alertItems.add(uiAlertItems.get(index));
		}

		return alertItems;
	}

	/**
     * Refreshes the table - goes back to the first page, sets the record count and gets the
     * current page of records from the data provider. The table is initialized first if needed.
     */
    public void refreshTable() {
        // alertListTable is only assigned in createWidget, so the widget must exist before
        // initializeTable reads it.
        ensureWidget();
        initializeTable(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                Window.alert("initializeTable:" + caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Void result) {
            	// Reads uiAlertItems.size(), so refreshTable needs a loaded list; refresh calls it
            	// only after assigning one.
            	alertListTable.getPageFeature().setPageNumber(1);
				alertListTable.getPageFeature().setRecordCount(uiAlertItems.size());
                alertListTable.refresh();
            }
        });
    }

    /**
     * Information about table will be fetched asynchronously if the table is not initialized
     * yet. Calls callback.onSuccess() when done, or calls callback.onFailure() with provided
     * Throwable if there is an error.
     *
     * @param callback async callback to notify when done
     */
    private void initializeTable(AsyncCallback<Void> callback) {
        // An already initialized table completes synchronously, so the callback runs before this
        // method returns.
        if (alertListTable.isInitialized()) {
            callback.onSuccess(null);
            return;
        }

        alertListTable.initialize(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Errors and success from the table's own initialization are passed on to the
                // caller's callback when one is given.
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
     * Resets the view back to its initial state.
     */
    public void reset() {
        // Before createWidget runs, alertListTable is null, so there is nothing to reset.
        if (getWidget() == null) {
            return;
        }

        if (alertListTable.isInitialized()) {
            alertListTable.reset();
            alertListTable.showListView();
        }
    }

    @Override
    public String getAnchor() {
        // With no widget built yet, an empty anchor is returned instead of touching the null
        // table.
        if (getWidget() == null) {
            return "";
        }

        return alertListTable.getBookmarkFeature().buildAnchor(alertListTable.getTableAnchor());
    }

    @Override
    protected void setWidgetAnchor(final String anchor) {
        // The table is reset first, and the anchor is applied only after initialization succeeds.
        // On failure the anchor is not applied.
        reset();
        
        initializeTable(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
            	
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                alertListTable.setAnchor(anchor);
            }
        });
    }

    @Override
    protected Widget createWidget() {
    	tableContainer = new VerticalContainer();
    	
    	// The provider is given this view, and the table is constructed around that provider.
    	tableDataProvider = new AlertItemsTableDataProvider(this);
    	alertListTable = new Table<String, AlertItemRecord>(tableDataProvider);
    	alertListTable.addStyleName(STYLE_TABLE);
    	tableContainer.add(alertListTable);
    	
    	// The button exists only for authorized users, and handleFixAllButtonClick checks the same
    	// permission again before acting.
    	if(canUserPerformRecoveryOption())
    	{
    		Button fixAllbutton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("fixAllButton", constants.fixAllButton()));
    		fixAllbutton.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					handleFixAllButtonClick();
				}
			});
    		// Swaps the default GWT button style for the ebBtn classes.
    		fixAllbutton.removeStyleName("gwt-Button");
    		fixAllbutton.addStyleName("ebBtn");
    		fixAllbutton.addStyleName("ebBtn_color_green");
    		fixAllbutton.addStyleName("tick_button_icon");
    		tableContainer.add(fixAllbutton);
    	}
    	
    	// The default sort is timestamp descending, which matches the first branch of sortAlerts.
    	SortFeature<String, AlertItemRecord> sortFeature = new SortFeatureImpl(
                tableDataProvider.getColumn("timestamp"),
                SortOrder.DESCENDING);
    	List<Column<?, AlertItemRecord>> sortableColumns = new ArrayList<Column<?, AlertItemRecord>>();
        sortableColumns.add(tableDataProvider.getColumn("timestamp"));
        sortableColumns.add(tableDataProvider.getColumn("name"));
        // Only timestamp and name are sortable, and these are the only two columns sortAlerts
        // handles.
        sortFeature.getSortableColumns().addAll(sortableColumns);
        alertListTable.addSortFeature(sortFeature);
        PageFeature pageFeature = new CookieStoreBasedPageFeatureImpl(COOKIE_PREFIX);

        pageFeature.setShowTotalCount(true);

        alertListTable.addPageFeature(pageFeature);
    	
        return tableContainer;
    }
    
    BusyIndicator getBusyIndicator() {
		return busyIndicator;
	}
    
    public final Table<String, AlertItemRecord> getTable() {
        return alertListTable;
    }

    /**
     * Indicates if user can perform recovery option
     * @return true if the user has authorization to do so, false otherwise
     */
    boolean canUserPerformRecoveryOption()
    {
    	// Authorization depends on this single permission string.
    	return ClientAuthorizationManager.isAuthorized(new String[]{"ActionItemsManagement_Fix"});
    }
    
    /**
	 * Sort alerts
	 * @param sortColumn sort column
	 * @param sortOrder sort order
	 */
	private void sortAlerts(String sortColumn, SortOrder sortOrder) {
        // Each sort re-enables the header checkbox, undoing the disabling done by
        // handleFixAllButtonClick once every row was disabled.
        CheckBox<AlertItemRecord> headerRowCheckbox = getTable().getHeaderRowCheckBox();
        headerRowCheckbox.setEnabled(true);

    	// Each branch adds a tie-breaker: timestamp sorts order equal times by name ascending, and
    	// name sorts put the newest first. Any other column or order combination leaves the list
    	// as it is.
    	if(sortColumn.equalsIgnoreCase("timestamp") && sortOrder == SortOrder.DESCENDING)
    	{
    		Collections.sort(uiAlertItems, UiAlertComparator.getComparator(UiAlertComparator.TIME_SORT_DESC, UiAlertComparator.NAME_SORT_ASC));
    	}
    	else if(sortColumn.equalsIgnoreCase("timestamp") && sortOrder == SortOrder.ASCENDING)
    	{
    		Collections.sort(uiAlertItems, UiAlertComparator.getComparator(UiAlertComparator.TIME_SORT_ASC, UiAlertComparator.NAME_SORT_ASC));
    	}
    	else if(sortColumn.equalsIgnoreCase("name") && sortOrder == SortOrder.ASCENDING)
    	{
    		Collections.sort(uiAlertItems, UiAlertComparator.getComparator(UiAlertComparator.NAME_SORT_ASC, UiAlertComparator.TIME_SORT_DESC));
    	}
    	else if(sortColumn.equalsIgnoreCase("name") && sortOrder == SortOrder.DESCENDING)
    	{
    		Collections.sort(uiAlertItems, UiAlertComparator.getComparator(UiAlertComparator.NAME_SORT_DESC, UiAlertComparator.TIME_SORT_DESC));
    	}
	}
    
    /**
     * Fix all, we recover all of the checked box
     */
    public void  handleFixAllButtonClick()
	{
		// Nothing happens without permission or without at least one selected record.
		if(!canUserPerformRecoveryOption() || 
				(getTable().getSelectedRecords() == null) || 
				(getTable().getSelectedRecords().isEmpty()))
		{
			return;
		}
		
		boolean isAllCheckboxesDisabled = false;
		List<UiRecoveryItem> itemsToRecover = new ArrayList<UiRecoveryItem>();
		for(AlertItemRecord record : getTable().getSelectedRecords())
		{
			// Only selected records whose chosen option is of Command type are queued. Other
			// selected records are left untouched.
			if(record.getSelectedRecoveryOption() != null && record.getSelectedRecoveryOption().getType() == UiRecoveryItemType.Command)
			{
				itemsToRecover.add(record.getSelectedRecoveryOption());
				
				// The record's options panel is replaced by a gear image so the row shows the
				// recovery as pending.
				VerticalPanel panel = record.getRecoveryOptionsPanel();
				panel.clear();
				panel.add(new ImageWidget("/portal/realm/images/gear.png"));
				
				for(CheckBox<AlertItemRecord> checkbox : getTable().getDataRowsCheckBoxes())
				{
					// Finds the checkbox whose record equals this one, disables it, and stops at
					// the first match.
					if(checkbox.getRecord().equals(record))
					{
						if(record.getSelectedRecoveryOption() != null)
						{
							checkbox.setEnabled(false);
						}
						
						break;
					}
				}
				
				// Clearing the option makes the check at the top of the loop fail for this record,
				// so a later click cannot queue it again.
				record.setSelectedRecoveryOption(null);
				record.setRecoveryOptionsPanel(null);
			}
		}
		
		// The flag ends true only when every data checkbox is disabled, because any enabled box
		// sets it false and breaks out. With no data checkboxes it stays false.
		for(CheckBox<AlertItemRecord> checkbox : getTable().getDataRowsCheckBoxes())
		{
			if(checkbox.isEnabled())
			{
				isAllCheckboxesDisabled = false;
				break;
			}
			
			isAllCheckboxesDisabled = true;
		}
		
		// Once every row is disabled, the header checkbox is ticked and locked until sortAlerts
		// re-enables it.
		if(isAllCheckboxesDisabled)
		{
			CheckBox<AlertItemRecord> headerRowCheckbox = getTable().getHeaderRowCheckBox();
			headerRowCheckbox.setValue(true);
	        headerRowCheckbox.setEnabled(false);
		}
		
		// The call is made even when no selected record had a Command option, in which case
		// itemsToRecover is empty.
		service.recoverAll(itemsToRecover, new RecoverRequestCallback());
	}
}
