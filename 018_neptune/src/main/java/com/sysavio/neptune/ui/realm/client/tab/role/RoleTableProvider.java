/*
 * Builds a paged, sortable table of roles fed by an asynchronous role service, plus a form for
 * editing one role. The constructor wires page, sort, bookmark and detail features into the table.
 * RoleDataProvider reads page size, page number and sort settings from those features on each
 * fetch, and writes the returned total back into the page feature. RoleDetailFeature keeps the
 * module list that RoleDataProvider.initialize loads, and each RoleRecordDetailView hands that
 * list to its ModuleTable, so detail views expect initialize to have succeeded first. The inner
 * classes are non-static and share the outer service and feature fields.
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
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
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

public class RoleTableProvider
{
	/**
	 * Supplies the four columns and all role data to the table. It reads pageFeature, sortFeature
	 * and detailFeature only when its methods run, which is after the outer constructor has
	 * assigned them.
	 */
	public final class RoleDataProvider implements DataProvider<UiRoleKey, RoleRecord>
	{
		private RealmConstants constants = GWT.create(RealmConstants.class);
		
		private final List<Column<?, RoleRecord>> columns = new ArrayList<Column<?, RoleRecord>>();
		
		/**
		 * Declared after constants because field initializers run in textual order; above it,
		 * constants.roleName() would be called on null. The outer constructor also uses this
		 * column as the default and only sortable column.
		 */
		private ColumnBase<String, RoleRecord> nameColumn = new ColumnBase<String, RoleRecord>("name", MessageBundleUtil.getAdminLocaleLabel("roleName", constants.roleName()))
				{
					@Override
					public View<String> getView(RoleRecord record)
					{
						return new LabelEllipsedView(record.getRole().getName(), NAME_COLUMN_MAX_WIDTH);
					};
					
					// The four column widths add up to 100%: 35 + 35 + 15 + 15.
					public String getColumnWidth()
					{
						return "35%";
					};
				};
		
		private ColumnBase<Integer, RoleRecord> userCountColumn;
		private ColumnBase<String, RoleRecord> descriptionColumn;
		private ColumnBase<Integer, RoleRecord> permissionsColumn;
		
		public RoleDataProvider()
		{
			// Columns are appended in display order: name, description, user count, permissions.
			columns.add(nameColumn);
			
			descriptionColumn = new ColumnBase<String, RoleRecord>("description", MessageBundleUtil.getAdminLocaleLabel("description", constants.description()))
			{
				@Override
				public View<String> getView(RoleRecord record)
				{
					return new LabelEllipsedView(record.getRole().getDescription(), DESCRIPTION_COLUMN_MAX_WIDTH);
				};
				
				public String getColumnWidth()
				{
					return "35%";
				};
			};
			columns.add(descriptionColumn);
			
			userCountColumn = new ColumnBase<Integer, RoleRecord>("userCount", MessageBundleUtil.getAdminLocaleLabel("numberOfUsers", constants.numberOfUsers()))
			{
				@Override
				public View<Integer> getView(RoleRecord record)
				{
					return new LabelIntegerView(record.getRole().getUserCount());
				};
				
				public String getColumnWidth()
				{
					return "15%";
				};
			};
			// Both integer columns get the numeric cell style. The text columns keep the default
			// style.
			userCountColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
			columns.add(userCountColumn);
			
			permissionsColumn = new ColumnBase<Integer, RoleRecord>("permissions", MessageBundleUtil.getAdminLocaleLabel("numberOfPermissions", constants.numberOfPermissions()))
			{
				@Override
				public View<Integer> getView(RoleRecord record)
				{
					// The permission count is the size of the role's permission id collection, not
					// a stored number.
					return new LabelIntegerView(record.getRole().getPermissionIds().size());
				};
				
				public String getColumnWidth()
				{
					return "15%";
				};
			};
			permissionsColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
			columns.add(permissionsColumn);
		}
		
		public List<Column<?, RoleRecord>> getColumns()
		{
			return columns;
		}
		
		public void getRecords(final AsyncCallback<List<RoleRecord>> callback)
		{
			int length = pageFeature.getPageSize();
			// Page numbers start at 1, so a page size of 20 on page 3 gives start = 20 * 2 = 40.
			int start = length * (pageFeature.getPageNumber() - 1);
			
			// A page number of 0 or less would give a negative offset, for example 20 * (0 - 1) =
			// -20, which is clamped to 0.
			if (start < 0)
			{
				start = 0;
			}
			
			// Sort column and direction come from sortFeature. Only the name column is registered
			// as sortable.
			roleService.listRoles(start, length, sortFeature.getSortColumnName(), sortFeature.isAscending(), new NeptuneAsyncCallback<UiRoleList>()
					{
						public void onNeptuneFailure(Throwable caught)
						{
							// The record count is reset to -1 before the failure is passed to the
							// table's callback.
							pageFeature.setRecordCount(-1);
							callback.onFailure(caught);
						}
						
						@Override
						public void onNeptuneSuccess(UiRoleList result)
						{
							// Each returned UiRole is wrapped in a RoleRecord in the order the
							// service returned them.
							List<RoleRecord> records = new ArrayList<RoleRecord>();
							
							for (UiRole role : result.getRoles())
							{
								records.add(new RoleRecord(role));
							}
							
							// The record count comes from the list's total, not from the number of
							// records on this page.
							pageFeature.setRecordCount(result.getTotal());
							callback.onSuccess(records);
						}
					});
		}
		
		public void initialize(final AsyncCallback<Void> callback)
		{
			// Loads the module list once and stores it on detailFeature, where each later detail
			// view reads it. Success reports null because the callback type is Void.
			roleService.getModules(new NeptuneAsyncCallback<List<UiModule>>()
					{
						public void onNeptuneFailure(Throwable caught)
						{
							callback.onFailure(caught);
						}
						
						@Override
						public void onNeptuneSuccess(List<UiModule> modules)
						{
							detailFeature.modules = modules;
							callback.onSuccess(null);
						}
					});
		}
		
		public boolean isCheckboxEnabled()
		{
			// Row checkboxes appear only for users who hold the role delete permission.
			return ClientAuthorizationManager.isAuthorized("RoleManagement_Delete");
		}
		
		public boolean isRecordCountEnabled()
		{
			return true;
		}
		
		@Override
		public void getRecord(final UiRoleKey key, final AsyncCallback<RoleRecord> callback)
		{
			// Fetches a single role by key and wraps it in a new RoleRecord.
			roleService.getRole(key, new NeptuneAsyncCallback<UiRole>()
					{
						public void onNeptuneFailure(Throwable caught)
						{
							callback.onFailure(caught);
						}
						
						@Override
						public void onNeptuneSuccess(UiRole result)
						{
							callback.onSuccess(new RoleRecord(result));
						}
					});
		}
	}
	
	/**
	 * Handles create, view, edit, save and delete for roles. It builds one RoleRecordDetailView
	 * per opened record and remembers the latest one.
	 */
	public final class RoleDetailFeature extends AbstractDetailFeature<UiRoleKey, RoleRecord>
	{
		/**
		 * Edits a record in place. revert copies the role's name, description and permission ids
		 * into the widgets, and commit copies the widget values back into the same UiRole.
		 */
		protected final class RoleRecordDetailView implements DetailView<UiRoleKey, RoleRecord>
		{
			private final RoleRecord record;
			private ButtonWidget backButton;
			private final LabelWidget nameLabel;
			private final TextBoxWidget nameBox;
			private final LabelWidget descriptionLabel;
			private final TextBoxWidget descriptionBox;
			private ModuleTable moduleTable;
			private ResizableContainer listContainer;
			
			/**
			 * saveFailed writes its messages into this container, so it has to be set before a
			 * save can fail.
			 */
			public void setListViewContainer(ResizableContainer listContainer)
			{
				this.listContainer = listContainer;
			}
			
			private final VerticalContainer contentContainer = new VerticalContainer();
			private final VerticalContainer mainContainer = new VerticalContainer();
			private DetailViewCallback<UiRoleKey, RoleRecord> callback;
			
			public RoleRecordDetailView(RoleRecord record, DetailViewCallback<UiRoleKey, RoleRecord> callback)
			{
				this.record = record;
				this.callback = callback;
				
				backButton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("backToRoleAdministration", constants.backToRoleAdministration())); //$NON-NLS-1$
				backButton.removeStyleName("gwt-Button");
				backButton.addStyleName("ebBtn");
				backButton.addStyleName("backtolist_button_icon");
				backButton.addClickHandler(new ClickHandler()
				{
					public void onClick(ClickEvent event)
					{
						// The back button goes through cancel, so leaving the form is handled by
						// the table's callback just like an explicit cancel.
						cancel();
					}
				});
				
				nameLabel = new LabelWidget(MessageBundleUtil.getAdminLocaleLabel("roleName", constants.roleName())); //$NON-NLS-1$
				nameLabel.addStyleName("required-post");
				
				nameBox = new TextBoxWidget();
				// The name box accepts at most 100 characters and the description box at most
				// 1000.
				nameBox.setMaxLength(100);
				nameBox.addStyleName("role-name");
				
				HorizontalContainer hcRole = new HorizontalContainer();
				hcRole.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
				hcRole.add(nameLabel);
				hcRole.add(nameBox);
				hcRole.addStyleName("role-name-cont");
				
				descriptionLabel = new LabelWidget(MessageBundleUtil.getAdminLocaleLabel("description", constants.description())); //$NON-NLS-1$
				descriptionLabel.addStyleName("role-descr-label");
				
				descriptionBox = new TextBoxWidget();
				descriptionBox.setMaxLength(1000);
				descriptionBox.addStyleName("role-descr");
				
				HorizontalContainer hcDescr = new HorizontalContainer();
				hcDescr.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
				hcDescr.add(descriptionLabel);
				hcDescr.add(descriptionBox);
				hcDescr.addStyleName("role-descr-cont");
				
				// Takes the enclosing feature's current module list, as loaded by
				// RoleDataProvider.initialize.
				moduleTable = new ModuleTable(modules);
				
				// The header row has three cells of 33% each: back button on the left, name in the
				// centre, description on the right.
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
				contentContainer.add(row1);
				contentContainer.add(moduleTable);
				contentContainer.addStyleName("content-container");
				
				// Fills the widgets from the record as soon as the form is built.
				revert();
			}
			
			
			public void setSaveAllowed(boolean allowed)
			{
				// The flag lives on the enclosing RoleDetailFeature, so it is shared by all views,
				// and each getView call overwrites it.
				isSaveAllowed = allowed;
			}
			
			public boolean isSaveAllowed()
			{
				return isSaveAllowed;
			}
			
			public void commit()
			{
				// Name and description are trimmed before being stored, and the UiRole is changed
				// directly. revert after a commit therefore shows the committed values.
				record.getRole().setName(nameBox.getText().trim());
				record.getRole().setDescription(descriptionBox.getText().trim());
				record.getRole().setPermissionIds(moduleTable.getData());
			}
			
			@Override
			public RoleRecord getRecord()
			{
				return record;
			}
			
			public void revert()
			{
				nameBox.setText(record.getRole().getName());
				descriptionBox.setText(record.getRole().getDescription());
				moduleTable.setData(record.getRole().getPermissionIds());
			}
			
			public void save()
			{
				// Hands this view to the table's callback, which owns what happens on save.
				callback.save(this);
			}
			
			public void cancel()
			{
				callback.cancel(this);
			}
			
			/**
			 * Each call adds contentContainer to mainContainer again and returns the same
			 * container.
			 */
			public Widget getWidget()
			{
				mainContainer.add(contentContainer);
				mainContainer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
				return mainContainer;
			}
			
			public void release()
			{
			}
			
			public String getStyleName()
			{
				return null;
			}
			
			public void saveFailed(Throwable throwable)
			{
				// Validation errors are joined into HTML with a break after each one, so messages
				// "A" and "B" become "A<br>B<br>". The message area is also made visible.
				if (throwable instanceof ValidationException)
				{
					ValidationException ve = (ValidationException) throwable;
					
					StringBuffer messagesSB = new StringBuffer();
					
					for (String message : ve.getLocalizedValidationMessages())
					{
						messagesSB.append(message).append("<br>");
					}
					
					listContainer.getMessageArea().setVisible(true);
					listContainer.setErrorHTML(messagesSB.toString());
				}
				else
				{
					// Any other error is shown through its localized message without changing the
					// message area's visibility.
					listContainer.setErrorHTML(throwable.getLocalizedMessage());
				}
			};
		}
		
		private RealmConstants constants = GWT.create(RealmConstants.class);
		
		private RoleRecordDetailView roleRecordDetailView;
		
		protected List<UiModule> modules;
		private boolean isSaveAllowed;
		
		public RoleDetailFeature()
		{
			// The key serializer lets the base feature turn UiRoleKey values to and from strings.
			super(new UiRoleKeySerializer());
		}
		
		
		public RoleRecordDetailView getRecordDetailView()
		{
			return roleRecordDetailView;
		}
		
		
		/**
		 * An empty selection fails with a RoleDeletionException. If the user declines the
		 * confirmation, the callback succeeds without deleting anything. Otherwise all selected
		 * keys are deleted in one service call.
		 */
		public void delete(final List<RoleRecord> records, final AsyncCallback<Void> callback)
		{
			if (records.size() == 0)
			{
				callback.onFailure(new RoleDeletionException(MessageBundleUtil.getAdminLocaleLabel("noRoleCheckBoxSelected", constants.noRoleCheckBoxSelected()))); //$NON-NLS-1$
				return;
			}
			
			if (!Window.confirm(MessageBundleUtil.getAdminLocaleLabel("roleDeleteConfirmation", constants.roleDeleteConfirmation()))) //$NON-NLS-1$
			{
				callback.onSuccess(null);
				return;
			}
			
			List<UiRoleKey> roleKeys = new ArrayList<UiRoleKey>();
			
			for (RoleRecord record : records)
			{
				roleKeys.add(record.getRole().getKey());
			}
			
			roleService.deleteRoles(roleKeys, new NeptuneAsyncCallback<Void>()
					{
						public void onNeptuneFailure(Throwable caught)
						{
							callback.onFailure(caught);
						}
						
						@Override
						public void onNeptuneSuccess(Void result)
						{
							callback.onSuccess(null);
						}
					});
		}
		
		public void getNew(AsyncCallback<RoleRecord> callback)
		{
			// A new record wraps a blank UiRole and makes no service call.
			callback.onSuccess(new RoleRecord(new UiRole()));
		}
		
		@Override
		public DetailView<UiRoleKey, RoleRecord> getView(RoleRecord record, DetailViewCallback<UiRoleKey, RoleRecord> callback)
		{
			roleRecordDetailView = new RoleRecordDetailView(record, callback);
			
			// The administrator role is read-only; otherwise saving needs modify (existing) or create (new) permission
			boolean readOnly = record.getRole().isAdministratorRole();
			// An assigned key means an existing role, which needs the modify permission. Without
			// one the role is new and needs the create permission. For example, an existing
			// non-administrator role opened by a user with only the create permission gets
			// saveAllowed = false.
			boolean hasKey = record.getKey().isValueAssigned();
			String permission = hasKey ? "RoleManagement_Modify" : "RoleManagement_Create";
			boolean saveAllowed = !readOnly && ClientAuthorizationManager.isAuthorized(permission);
			
			roleRecordDetailView.setSaveAllowed(saveAllowed);
			
			return roleRecordDetailView;
		}
		
		public boolean showCreateButton()
		{
			// Both of the table's own create and delete buttons are hidden for this feature.
			return false;
		}
		
		public boolean showDeleteButton()
		{
			return false;
		}
		
		public boolean hasDetailLink(Column<?, RoleRecord> column)
		{
			// Only the name column links to the detail view, and only for users with the view
			// permission. Every other case returns false.
			if (ClientAuthorizationManager.isAuthorized("RoleManagement_View"))
				return column.getName().equals("name");
			
			return false;
		}
		
		@Override
		public void save(final RoleRecord record, final AsyncCallback<Void> callback)
		{
			UiRole role = record.getRole();
			
			// On success the record's role is replaced by the role the service returned, so later
			// reads see the server's version.
			roleService.save(role, new NeptuneAsyncCallback<UiRole>()
					{
						public void onNeptuneFailure(Throwable caught)
						{
							callback.onFailure(caught);
						}
						
						@Override
						public void onNeptuneSuccess(UiRole result)
						{
							record.updateRole(result);
							callback.onSuccess(null);
						}
					});
		}
		
		public RoleRecordDetailView getRoleRecordDetailView()
		{
			return roleRecordDetailView;
		}
		
	}
	
	/**
	 * A static wrapper around a UiRole that takes its key from the role. updateRole swaps in a new
	 * role object rather than copying fields.
	 */
	public final static class RoleRecord implements Record<UiRoleKey>
	{
		private UiRole role;
		
		public RoleRecord(UiRole role)
		{
			this.role = role;
		}
		
		public UiRole getRole()
		{
			return role;
		}
		
		public void updateRole(UiRole updatedRole)
		{
			this.role = updatedRole;
		}
		
		@Override
		public UiRoleKey getKey()
		{
			return role.getKey();
		}
	}
	
	/**
	 * One service proxy shared by every data fetch, save, delete and module load in this provider.
	 */
	private final RoleUiServiceAsync roleService = GWT.create(RoleUiService.class);
	
	/**
	 * Built during field initialization, before the constructor assigns the features. This works
	 * because the provider only reads them later, when the table calls its methods.
	 */
	private final RoleDataProvider dataProvider = new RoleDataProvider();
	
	private final PageFeature pageFeature;
	private final RoleDetailFeature detailFeature;
	private final SortFeatureImpl<UiRoleKey, RoleRecord> sortFeature;
	private final BookmarkFeature bookmarkFeature;
	
	/**
	 * Passed to LabelEllipsedView to limit the text shown in the name and description cells.
	 */
	public static final int NAME_COLUMN_MAX_WIDTH = 35;
	public static final int DESCRIPTION_COLUMN_MAX_WIDTH = 50;
	
	/**
	 * The table is created from the data provider here, and its features are attached in the
	 * constructor.
	 */
	private final Table<UiRoleKey, RoleRecord> table = new Table<UiRoleKey, RoleRecord>(dataProvider);
	
	private final WidgetMenuItem.AnchorChangeListener anchorChangeListener;
	
	public RoleTableProvider()
	{
		table.setWidth("100%");
		
		// The page feature is keyed by the "roleList" identifier.
		pageFeature = new CookieStoreBasedPageFeatureImpl("roleList");
		detailFeature = new RoleDetailFeature();
		// The default sort is by name, ascending, and the name column is the only one added to the
		// sortable set.
		sortFeature = new SortFeatureImpl<UiRoleKey, RoleRecord>(dataProvider.nameColumn, SortOrder.ASCENDING);
		sortFeature.getSortableColumns().add(dataProvider.nameColumn);
		bookmarkFeature = new BookmarkFeatureImpl();
		
		table.addDetailFeature(detailFeature);
		table.addSortFeature(sortFeature);
		table.addPageFeature(pageFeature);
		table.addBookmarkFeature(bookmarkFeature);
		
		// The listener receives this provider so it can reach the table and the detail feature.
		anchorChangeListener = new RoleMenuAnchorChangeListener(this);
	}
	
	public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier)
	{
		// Forwards the notifier to the table.
		table.setAnchorChangeNotifier(anchorChangeNotifier);
	}
	
	public Table<UiRoleKey, RoleRecord> getTable()
	{
		return table;
	}
	
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
	{
		return anchorChangeListener;
	}
	
	protected RoleDetailFeature getRoleDetailFeature()
	{
		return detailFeature;
	}
}
