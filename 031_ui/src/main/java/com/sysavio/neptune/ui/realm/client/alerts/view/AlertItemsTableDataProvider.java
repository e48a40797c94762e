package com.sysavio.neptune.ui.realm.client.alerts.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItemType;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.AnchorWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.InlineHTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.SimpleListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Data provider for all the items that need to be displayed on the Alert Table.
 * 
 */
public class AlertItemsTableDataProvider implements DataProvider<String, AlertItemRecord> {
	
	/**
	 * The view supplies the permission check, the busy indicator, the paging and sorting state,
	 * and the alert data.
	 */
	AlertTableView view;
	
	// Holds a copy of the defined columns
	private List<Column<?, AlertItemRecord>> columns = null;
	
	// Constants
	private RealmConstants constants = GWT.create(RealmConstants.class);
	
	// Column names
	/** Column name for the Timestamp */
	public static final String TIMESTAMP_COLUMN = "timestamp";
	
	/** Column name for the Item Name */
	public static final String NAME_COLUMN = "name";
	
	/** Column name for the Severity */
	public static final String SEVERITY_COLUMN = "severity";
	
	/** Column name for the Message */
	public static final String MESSAGE_COLUMN = "message";
	
	/** Column name for the Action */
	public static final String RECOVERY_OPTIONS_COLUMN = "recovery options";
	
	// Column width.  Set here so they are all same for each time added to the table.
	private static final String NAME_COLUMN_WIDTH = "20%";
	private static final String SEVERITY_COLUMN_WIDTH = "10%";
	private static final String TIMESTAMP_COLUMN_WIDTH = "10%";
	private static final String MESSAGE_COLUMN_WIDTH = "46%";
	private static final String RECOVERY_OPTIONS_WIDTH = "13%";
	/**
	 * The widths total 99% either way. With recovery options it is 20+10+10+46+13; without them
	 * the message column takes the extra 13%, giving 20+10+10+59.
	 */
	private static final String MESSAGE_COLUMN_WIDTH_NO_RECOVERY = "59%";
	
	// Detailed description message icon
	private static final String DETAILED_MSG_ICON = "realm/images/info-icon.png";
	
	/**
	 * Constructor is package visibility and may not be directly instantiated.
	 * 
	 * @param view
	 */
	AlertItemsTableDataProvider(AlertTableView view) {
		this.view = view;
	}
	
	/**
	 * No setup is needed, so the table is told right away that initialization succeeded.
	 */
	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// Does nothing for the current implementation
		callback.onSuccess(null);
	}

	@Override
	/*
	 * Gets the defined columns
	 */
	public List<Column<?, AlertItemRecord>> getColumns() {

		// The columns are built once and cached. The recovery permission is checked only on this
		// first build, so a later change does not add or remove the recovery column.
		if(columns == null) {
			columns = new ArrayList<Column<?, AlertItemRecord>>();
			
			String nameDisplayName = constants.itemNameColumn();
			
			/*
			 * For each column must provide the key, column name, sortable indicator, width, and a view that
			 * represent the UI aspect of the column.
			 */
			ColumnBase<String, AlertItemRecord> nameColumn = new ColumnBase<String, AlertItemRecord>(NAME_COLUMN, nameDisplayName) {
				@Override
				public View<String> getView(final AlertItemRecord record) {
					
					return new LabelStringView(record.getUiAlertItem().getItemName());
				}

				@Override
				@Deprecated
				public String getColumnWidth() { 
					return NAME_COLUMN_WIDTH;
				}
			};
			// The columns appear in the order they are added: name, severity, timestamp, message,
			// then recovery options.
			nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
			columns.add(nameColumn);
			
			
			String severityDisplayName = constants.severityColumn();
			
			Column<String, AlertItemRecord> severityColumn = prepareSeverityColumn(SEVERITY_COLUMN, severityDisplayName);
			columns.add(severityColumn);
			
			
			String timestampDisplayName = constants.timestampColumn();
			
			ColumnBase<String, AlertItemRecord> timestampColumn = new ColumnBase<String, AlertItemRecord>(TIMESTAMP_COLUMN, timestampDisplayName) {
				@Override
				public View<String> getView(final AlertItemRecord record) {
					return new LabelStringView(record.getUiAlertItem().getDisplayDate());
				}

				@Override
				@Deprecated
				public String getColumnWidth() {
					return TIMESTAMP_COLUMN_WIDTH;
				}
			};
			timestampColumn.setCellStyle("nwt-TableColumnPanel-dataCell-date");
			columns.add(timestampColumn);
			
			
			String messageDisplayName = constants.messageColumn();

			Column<String, AlertItemRecord> messageColumn = prepareMessageColumn(MESSAGE_COLUMN, messageDisplayName);
			columns.add(messageColumn);
			
			if (view.canUserPerformRecoveryOption()) {
				Column<String, AlertItemRecord> actionColumn = prepareRecoveryOptionsColumn(RECOVERY_OPTIONS_COLUMN, constants.recoveryOptionColumn());
				columns.add(actionColumn);
			}
		}
				
		return columns;
	}
	
	/*
	 * Gets the Column
	 */
	public Column<?, AlertItemRecord> getColumn(String columnName) {
		
		// Identiy the desired column and return it
		for(Column<?, AlertItemRecord> column : getColumns()) {
			// The match is exact and case-sensitive, and a null columnName throws. If nothing
			// matches, null is returned.
			if(columnName.equals(column.getName())) {
				return column;
			}
		}
		
		return null;
	}

	@SuppressWarnings({ "rawtypes", "serial" })
	private Column<String, AlertItemRecord> prepareSeverityColumn(String columnName, String displayName) {
		// Build the View that we will display.
		ColumnBase<String, AlertItemRecord> column = null;
		column = new ColumnBase<String, AlertItemRecord>(columnName, displayName) {
			@Override
			public View<String> getView(final AlertItemRecord record) {
				
				return new View<String>() {

					@Override
					public void release() {
						// We don't need to release anything in this view.
					}

					@Override
					public String getStyleName() {
						return "nwt-TableColumnPanel-dataCell-icon-text";
					}

					@Override
					public Widget getWidget() {

						// The severity must be non-null. Its upper-cased text selects the icon.
						String severity = record.getUiAlertItem().getSeverity().toString().toUpperCase();

						ImageWidget severityImage = AlertMessagesPortlet.getImage(severity);

						HorizontalPanel severityPanel = new HorizontalPanel();
						severityPanel.setWidth("100%");
						severityPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
						severityPanel.add(severityImage);
						// The icon cell is fixed at 35px, and the rest of the 100% panel stays
						// empty.
						severityPanel.setCellWidth(severityImage, "35px");

						return severityPanel;
					}
				};
			}

			@Override
			@Deprecated
			public String getColumnWidth() {
				return SEVERITY_COLUMN_WIDTH;
			}
		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-icon-text");

		return column;
	}

	@SuppressWarnings({ "rawtypes", "serial" })
	private Column<String, AlertItemRecord> prepareMessageColumn(String columnName, String displayName) {
		// Build the View that we will display.
		ColumnBase<String, AlertItemRecord> column = null;
		column = new ColumnBase<String, AlertItemRecord>(columnName, displayName) {
			@Override
			public View<String> getView(final AlertItemRecord record) {
				
				return new View<String>() {

					@Override
					public void release() {
						// We don't need to release anything in this view.
					}

					@Override
					public String getStyleName() {
						return "table-data-text";
					}

					@Override
					public Widget getWidget() {
						
						String message = record.getUiAlertItem().getMessage();
						// With a null or empty message the cell shows an empty label, and no
						// detail icon appears even if a detailed message exists.
						if (message != null && !message.isEmpty()) {
							final String detMessage = record.getUiAlertItem().getDetailedMessage();
							if (detMessage != null && !detMessage.isEmpty()) {
								
								// The message passes through GWT's SimpleHtmlSanitizer, so only
								// its small set of allowed tags is rendered as markup and
								// everything else is escaped.
								InlineHTMLWidget messageLink = new InlineHTMLWidget(SimpleHtmlSanitizer.sanitizeHtml(message).asString());
								
								ImageWidget detIcon = new ImageWidget(DETAILED_MSG_ICON);
								// The title shows the full detailed message as a hover tooltip,
								// and a click opens it in a popup.
								detIcon.setTitle(detMessage);
								detIcon.setStyleName("nwt-actionItemsInfoIcon");
								detIcon.addClickHandler(new ClickHandler() {
									@Override
									public void onClick(ClickEvent event) {
										final ExtMsgPopup popUp = new ExtMsgPopup(detMessage);
										popUp.setPopupPositionAndShow(new PopupPanel.PositionCallback() {

											public void setPosition(int offsetWidth, int offsetHeight) {
												// The popup sits a third of the free space from the
												// left and top. For example, a 1200px-wide window
												// and a 750px popup give left = (1200-750)/3 = 150.
												int left = (Window.getClientWidth() - offsetWidth) / 3;
												int top = (Window.getClientHeight() - offsetHeight) / 3;
												popUp.setPopupPosition(left, top);
											}
										});
									}
								});
								
								FlowPanel descriptionMessagePanel = new FlowPanel();
								descriptionMessagePanel.add(messageLink);
								descriptionMessagePanel.add(detIcon);
								return descriptionMessagePanel;
							}
							else {
								return new InlineHTMLWidget(SimpleHtmlSanitizer.sanitizeHtml(message).asString());
							}
						}
						else {
							return new LabelWidget("");
						}
					}
				};
			}

			@Override
			@Deprecated
			public String getColumnWidth() {
				// This is evaluated on every call, unlike the column list, which is cached.
				if (view.canUserPerformRecoveryOption()) {
					return MESSAGE_COLUMN_WIDTH;
				}
				else{
					return MESSAGE_COLUMN_WIDTH_NO_RECOVERY;
				}
			}
		};
		
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");

		return column;
	}
	
	
	@SuppressWarnings({ "rawtypes", "serial" })
	private Column<String, AlertItemRecord> prepareRecoveryOptionsColumn(String columnName, String displayName) {
		
		// Build the View that we will display.
		ColumnBase<String, AlertItemRecord> column = new ColumnBase<String, AlertItemRecord>(columnName, displayName) {
			@Override
			public View<String> getView(final AlertItemRecord record) {
				
				return new View<String>() {

					@Override
					public void release() {
					}

					@Override
					public String getStyleName() {
						return "nwt-TableColumnPanel-dataCell-actionItemFixOptions";  // using fixed column width
					}

					@Override
					public Widget getWidget() {

						VerticalPanel recoveryOptionsPanel = new VerticalPanel();
						recoveryOptionsPanel.setWidth("100%");
						recoveryOptionsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
						// Only alerts with at least one recovery option keep a reference to this
						// panel on their record.
						if (record.getUiAlertItem().getRecoveryOptions() != null 
								&& !record.getUiAlertItem().getRecoveryOptions().isEmpty()) {
							
							// Only store the panel if there is actionable fixes available
							record.setRecoveryOptionsPanel(recoveryOptionsPanel);
							SimpleListBoxWidget recoveryListBox= new SimpleListBoxWidget(false);
							recoveryListBox.setWidth("100%");
							// The blank first entry has index 0 and an empty value. The change
							// handler treats an empty value as "nothing selected".
							recoveryListBox.addItem("");
							// Each Command entry's value is its index i in getRecoveryOptions().
							// The handler uses that index to look the item up again, so the list
							// must keep the same order.
							for (int i=0; i< record.getUiAlertItem().getRecoveryOptions().size(); i++) {
								
								UiRecoveryItem recoveryItem = record.getUiAlertItem().getRecoveryOptions().get(i);
								
								// Types other than these three add nothing. After the loop, an
								// item count above 1 means at least one entry exists besides the
								// blank one; otherwise the list box is left out.
								if (recoveryItem.getType() == UiRecoveryItemType.Hyperlink) {
									// Following recovery options should be displayed as a link
									recoveryOptionsPanel.add(new AnchorWidget(recoveryItem.getName(), recoveryItem.getUrl()));
								}
								else if (recoveryItem.getType() == UiRecoveryItemType.Instruction) {
									// Following recovery options should be displayed as a instruction.
									recoveryOptionsPanel.add(createRecoveryInstructionsWidget(recoveryItem));
								}
								else if (recoveryItem.getType() == UiRecoveryItemType.Command) {
									// Following recovery option should be displayed on as a dropdown selection (i.e. combo box)
									recoveryListBox.addItem(recoveryItem.getName(), Integer.toString(i));
								}
							}
							
							// There is at least 1 command recovery option.  Display it as a drop down box.
							if (recoveryListBox.getItemCount() > 1) {
								// Configure the change handler
								recoveryListBox.addChangeHandler(new RecoveryOptionsChangeHandler(record, recoveryListBox));
								
								// Add to the panel widget to display
								recoveryOptionsPanel.add(recoveryListBox);
							}
							
							return recoveryOptionsPanel;
						}
						else {
							// No panel is stored on the record here, so getRecoveryOptionsPanel()
							// stays null for this alert.
							recoveryOptionsPanel.add(createNoRecoveryOptionWidget());
							return recoveryOptionsPanel;
						}
					}
				};
			}

			@Override
			@Deprecated
			public String getColumnWidth() {
				return RECOVERY_OPTIONS_WIDTH;
			}
		};
		
		column.setCellStyle("nwt-TableColumnPanel-dataCell-general");
		
		return column;
	}
	
	
	@Override
	public void getRecords(AsyncCallback<List<AlertItemRecord>> callback) {

		// The indicator is shown and hidden in the same call, because the items come synchronously
		// from the view.
		view.getBusyIndicator().center();
		
		// Get page size and page number
		PageFeature pageFeature = view.getTable().getPageFeature();
		int pageSize = pageFeature.getPageSize();
		// Page numbers start at 1. For example, page 3 with a page size of 25 gives startIndex 50.
		int startIndex = (pageFeature.getPageNumber() - 1) * pageSize;

		// Get sort column and sort order
		SortFeature<?, AlertItemRecord> sortFeature = view.getTable().getSortFeature();

		Column<?, AlertItemRecord> sortColumn = sortFeature.getSortColumn();
		// When no sort column is set, a null name is passed on to the view.
		String sortColumnName = sortColumn != null ? sortColumn.getName() : null;

		// Get UI Alert Items from the view
		List<UiAlertItem> alertItems = view.getPagedAlertItems(startIndex, pageSize, sortColumnName, sortFeature.getSortOrder());

		List<AlertItemRecord> records = new ArrayList<AlertItemRecord>();
		for(UiAlertItem alertItem : alertItems) {
			// Create a wrapper and continue to build out list
			AlertItemRecord record = new AlertItemRecord(alertItem);
			records.add(record);
		}

		callback.onSuccess(records);
		view.getBusyIndicator().hide();
	}
	
	/**
	 * This always reports null, because refreshing goes through getRecords().
	 */
	@Override
	public void getRecord(String key, AsyncCallback<AlertItemRecord> callback) {

		// Do nothing, getRecords() will be called which will refresh the items
		callback.onSuccess(null);
	}
	
	/**
	 * Enables the record count
	 */
	@Override
	public boolean isRecordCountEnabled(){
		return true;
	}
	
	/**
	 * Enables the user to select check box feature, if the user is allowed to deploy fix options
	 * 
	 * @return
	 */
	@Override
	public boolean isCheckboxEnabled() {
		// Checkboxes are shown exactly when the user may perform recovery, the same test that
		// decides whether the recovery column is added.
		if (view.canUserPerformRecoveryOption()) {
			return true;
		}
		return false;
	}
	
	/*
	 * Creates a widget that displays a message and it is used to display the Recovery Instructions
	 */
	private Widget createRecoveryInstructionsWidget(UiRecoveryItem recoveryItem) {
		// An Instruction needs a "message" parameter; without one the no-fix label is shown. The
		// value is cast to String, so any other type throws.
		if (recoveryItem.getParameters() == null || recoveryItem.getParameters().isEmpty() || recoveryItem.getParameters().get("message") == null) {
			return createNoRecoveryOptionWidget();
		}
		
		// There is a node with the attibute name -> message.  This is what we will show for Instructions options
		final String instructions = (String) recoveryItem.getParameters().get("message");
		HorizontalPanel panel = new HorizontalPanel();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.add(new Label(recoveryItem.getName()));
		
		ImageWidget detIcon = new ImageWidget(DETAILED_MSG_ICON);
		detIcon.setStyleName("nwt-actionItemsInfoIcon");
		detIcon.setTitle(instructions);
		detIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				final RecoveryInstructionsPopup popUp = new RecoveryInstructionsPopup(instructions);
				popUp.setPopupPositionAndShow(new PopupPanel.PositionCallback() {

					public void setPosition(int offsetWidth, int offsetHeight) {
						// The popup is placed near the right edge. For example, a 1400px window
						// and a 360px popup give left = 1400-360-100 = 940; the top is centred
						// vertically.
						int left = (Window.getClientWidth() - offsetWidth) - 100;   // slide a 100 pixel to more central
						int top = (Window.getClientHeight() - offsetHeight) / 2;
						popUp.setPopupPosition(left, top);
					}
				});
			}
		});
		
		panel.add(detIcon);
		return panel;
	}
	
	class RecoveryInstructionsPopup extends PopupPanel {
		public RecoveryInstructionsPopup(String message) {
			// Passing true enables auto-hide, so a click outside the popup closes it.
			super(true);

			TextArea txtArea = new TextArea();
			txtArea.setText(message);
			txtArea.setWidth("350px");
			txtArea.setVisibleLines(15);
			txtArea.setReadOnly(true);
			setWidget(txtArea);
		}
	}
	
	private Widget createNoRecoveryOptionWidget() {
		LabelWidget noFixAvailableWidget = new LabelWidget(constants.noFixAvailable());
		noFixAvailableWidget.setStyleName("table-data-italics");
		return noFixAvailableWidget;
	}
	
	class ExtMsgPopup extends PopupPanel {
		public ExtMsgPopup(String detMsg) {
			// Passing true enables auto-hide, so a click outside the popup closes it.
			super(true);

			TextArea txtArea = new TextArea();
			txtArea.setText(detMsg);
			txtArea.setWidth("750px");
			txtArea.setVisibleLines(40);
			txtArea.setReadOnly(true);
			setWidget(txtArea);
		}
	}
	
	/**
	 * Change Handler used for the UiRecoveryItem combo box selection
	 * 
	 */
	private class RecoveryOptionsChangeHandler implements ChangeHandler {
		private final AlertItemRecord record;
		private final SimpleListBoxWidget listBox;

		private RecoveryOptionsChangeHandler(AlertItemRecord record, SimpleListBoxWidget listBox) {
			this.record = record;
			this.listBox = listBox;
		}

		@Override
		public void onChange(ChangeEvent event) {

			int recoveryOptionIndex = listBox.getSelectedIndex();
			String selectedValue = listBox.getValue(recoveryOptionIndex);
			UiRecoveryItem recoveryItem = null;

			if (selectedValue == null || selectedValue.isEmpty()) {
				recoveryItem = null;
				record.setSelectedRecoveryOption(null);
			}
			else {
				// The value is the option index stored when the list box was built.
				recoveryItem = record.getUiAlertItem().getRecoveryOptions().get(Integer.parseInt(selectedValue));
				record.setSelectedRecoveryOption(recoveryItem);
			}

			// Choosing a command ticks this record's checkbox, and choosing the blank entry clears
			// it. AlertItemRecord does not override equals, so only the same record instance the
			// table holds will match.
			for (CheckBox<AlertItemRecord> checkbox : view.getTable().getDataRowsCheckBoxes()) {
				// The list of checkboxes for every entry on the grid, so search for the check box that belongs this record.
				if (checkbox.getRecord().equals(record)) {
					// This is the checkbox belonging the record in question
					if (record.getSelectedRecoveryOption() != null) {
						checkbox.setValue(Boolean.TRUE);
					}
					else {
						checkbox.setValue(Boolean.FALSE);
					}

					// Only one checkbox belongs to the record, so the search stops at the first
					// match.
					break;
				}
			}
		}
	}
}
