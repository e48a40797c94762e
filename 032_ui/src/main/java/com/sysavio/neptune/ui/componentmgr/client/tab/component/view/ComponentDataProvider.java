/*
 * Supplies the component table with its columns and with pages of component records fetched from
 * the remote component service. The table calls getColumns to build headers and cells, and
 * getRecords for each page. getRecords reads the current page and sort state from the view's
 * table, shows the busy indicator, and turns the service's UiComponent results into
 * ComponentRecord rows. getRecord fetches a single component by key in the same way. The column
 * list and the service proxy are each created on first use and then reused.
 */
package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.componentmgr.client.i18n.ComponentManagerConstants;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentList;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiService;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Uses the service to retrieve ComponentRecords from the components stored in
 * the data store.
 */
final class ComponentDataProvider implements DataProvider<UiComponentKey, ComponentRecord> {

	private final ComponentTableView view;
	private ComponentUiServiceAsync service;

	/**
	 * Null until the first getColumns call, which builds the list and keeps it for every later
	 * call.
	 */
	private List<Column<?, ComponentRecord>> columns = null;

	/**
	 * These column names are also the sort property names sent to the service, because getRecords
	 * passes the sort column's name unchanged.
	 */
	public static final String NAME_COLUMN = "name";
	public static final String STATUS_COLUMN = "statusId";
	public static final String LAST_SYNC_COLUMN = "lastSuccessfulSynchTimestamp";

	public ComponentDataProvider(ComponentTableView view) {
		this.view = view;
	}

	/**
	 * Does no setup and reports success at once.
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, ComponentRecord>> getColumns() {
		ComponentManagerConstants constants = view.getComponentConstants();
		// Header labels are resolved only on the first call, and later calls return the cached
		// list unchanged.
		if (columns == null) {
			columns = new ArrayList<Column<?,ComponentRecord>>();

			String name = MessageBundleUtil.getMenuItemLabel("componentNameColumn", constants.componentNameColumn());
			ComponentTableColumn nameColumn = new ComponentTableColumn(this, NAME_COLUMN, name);
			// Of the three columns, only the name column is marked as handling view clicks, and it
			// is given this provider.
			nameColumn.setHandlingViewClick(true);
			// The three widths add up to the full row: 34% + 33% + 33% = 100%.
			nameColumn.setColumnWidth("34%");
			columns.add(nameColumn);

			String statusColumnHeader = MessageBundleUtil.getAdminLocaleLabel("componentStatusColumn", constants.componentStatusColumn());
			ColumnBase<String, ComponentRecord> statusColumn = new ColumnBase<String, ComponentRecord>(STATUS_COLUMN, statusColumnHeader) {
				@Override
				public View<String> getView(final ComponentRecord component) {
					return new LabelStringView(component.getComponent().getStatus());
				}				
				@Override
				public String getColumnWidth() {
					return "33%";
				}
			};
			columns.add(statusColumn);

			String lastSuccessfulSynchColumnHeader = MessageBundleUtil.getAdminLocaleLabel("componentLastSuccessfulSynchTimestampColumn", 
					constants.componentLastSuccessfulSynchTimestampColumn());
			ColumnBase<String, ComponentRecord> lastSuccessfulSynchColumn = new ColumnBase<String, ComponentRecord>(LAST_SYNC_COLUMN, lastSuccessfulSynchColumnHeader) {

				@Override
				public View<String> getView(final ComponentRecord component) {
					String formattedDateTime = "";
					// If formatting throws a RuntimeException, for example on an unusable
					// timestamp, the cell shows an empty string instead of the error reaching the
					// table.
					try {
						formattedDateTime = GWTDateFormatUtil.formatDateTime(component.getComponent().getLastSuccessfulSynchTimestamp());				
					}catch(RuntimeException e) {
						// leave the cell empty when the timestamp cannot be formatted
					}
					return new LabelStringView(formattedDateTime);
				}			
				@Override
				public String getColumnWidth() {
					return "33%";
				}
			};
			columns.add(lastSuccessfulSynchColumn);
		}
		return columns;
	}

	/**
	 * Searches the columns in order and returns the first one whose name matches, or null if none
	 * does. columnName must not be null because equals is called on it.
	 */
	public Column<?, ComponentRecord> getColumn(String columnName) {
		for (Column<?, ComponentRecord> column : getColumns()) {
			if (columnName.equals(column.getName())) {
				return column;
			}
		}
		return null;
	}

	@Override
	public void getRecords(final AsyncCallback<List<ComponentRecord>> callback) {
		PageFeature pageFeature = view.getTable().getPageFeature();
		int pageSize = pageFeature.getPageSize();
		// Page numbers start at 1, so page 3 with a page size of 20 gives a start index of (3 - 1)
		// * 20 = 40.
		int startIndex = (pageFeature.getPageNumber() - 1) * pageSize;

		SortFeature<UiComponentKey, ComponentRecord> sortFeature = view.getTable().getSortFeature();
		Column<?, ComponentRecord> sortColumn = sortFeature.getSortColumn();
		// With no sort column the service gets a null property name. Any sort order other than
		// ASCENDING, including null, is sent as descending.
		String sortPropertyName = (sortColumn != null) ? sortColumn.getName() : null;
		boolean ascending = SortOrder.ASCENDING.equals(sortFeature.getSortOrder());

		// The indicator is shown before the call, and each callback branch hides it before
		// notifying the table.
		view.getBusyIndicator().center();
		getService().listComponents(startIndex, pageSize, sortPropertyName, ascending, new NeptuneAsyncCallback<UiComponentList>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.getBusyIndicator().hide();
				// On failure the record count is set to -1, and then the error is passed to the
				// table's callback.
				view.getTable().getPageFeature().setRecordCount(-1);
				callback.onFailure(caught);
			}
			@Override
			public void onNeptuneSuccess(UiComponentList result) {
				view.getBusyIndicator().hide();
				List<ComponentRecord> components = new ArrayList<ComponentRecord>();
				for (UiComponent component : result.getComponents()) {
					components.add(new ComponentRecord(component));
				}
				// The count comes from the server's total, not from this page's size, so the pager
				// sees all matching components.
				view.getTable().getPageFeature().setRecordCount(result.getTotal());
				callback.onSuccess(components);
			}
		});
	}

	@Override
	public void getRecord(UiComponentKey key, final AsyncCallback<ComponentRecord> callback) {
		view.getBusyIndicator().center();
		// Only the key's id is sent to the service, and the result is wrapped in a new
		// ComponentRecord.
		getService().getComponent(key.getId(), new NeptuneAsyncCallback<UiComponent>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.getBusyIndicator().hide();
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(UiComponent result) {
				view.getBusyIndicator().hide();
				callback.onSuccess(new ComponentRecord(result));
			}
		});
	}

	@Override
	public boolean isRecordCountEnabled() {
		// This matches getRecords, which updates the page feature's record count after each fetch.
		return true;
	}

	@Override
	public boolean isCheckboxEnabled() {
		// Row checkboxes appear only when the view allows records to be deleted.
		return view.canDeleteRecords();
	}

	/**
	 * Passes the record on to the view's handler.
	 */
	void handleRecordClick(ComponentRecord record) {
		view.handleTableRecordClick(record);
	}

	private ComponentUiServiceAsync getService() {
		if (service == null) {
			// The GWT RPC proxy is made on the first request and reused for the rest of this
			// provider's life.
			service = (ComponentUiServiceAsync) GWT.create(ComponentUiService.class);
		}
		return service;
	}
}
