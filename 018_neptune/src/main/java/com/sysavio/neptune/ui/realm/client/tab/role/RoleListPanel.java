package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.ui.framework.client.i18n.NeptuneConstants;
import com.sysavio.neptune.ui.realm.client.tab.role.RoleTableProvider.RoleRecord;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The main window for viewing a roles and editing them.
 */
public class RoleListPanel extends VerticalContainer {
	/** The css style used to size the container when it is displaying the list view (not detail view) */
	private static final String CONTAINER_PANEL_STYLE_LIST = "headerAndTableListPanel";

	/**
	 * The css style used to size the container when it is displaying the detail view (not list view). A different
	 * size is needed when showing the detail view so that the scroll bar for the entire screen is not shown if the
	 * table detail view is very large.
	 */
	private static final String CONTAINER_PANEL_STYLE_DETAIL = "headerAndTableDetailPanel";

	/** Used to get label text for this platform. */
	private NeptuneConstants constants = GWT.create(NeptuneConstants.class);

	private RoleTableProvider tableProvider;

	/**
	 * the container that the table is displayed in and supplies the Create button, Save button etc.
	 */
	private ResizableContainer resizableContainer = null;

	// Operation buttons for the table view
	private ButtonWidget btnCreate;
	private ButtonWidget btnDelete;

	// Operation buttons for the detail view
	private ButtonWidget btnSave;
	private ButtonWidget btnCancel;

	/**
	 * the style for the header panel's image.
	 *
	 */
	private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";

	/**
	 * The icon shown in the header panel of the list view
	 */
	private static final String USER_IMAGE_URL = "neptune_framework/images/ico_admin.png";

	/**
	 * Constructor.
	 */
	public RoleListPanel() {
		super();

		// Start out with the table list view as the defalt style
		this.setStyleName(CONTAINER_PANEL_STYLE_LIST);

		// The header panel that is shown at the top of the window
		final HeaderPanel header = new HeaderPanel("");
		// The header stays hidden until a view event gives it a label.
		header.setVisible(false); // Hide the panel until the list view is shown
		this.add(header);

		tableProvider = new RoleTableProvider();
		// Listen for changes to the ViewState of the table
		tableProvider.getTable().addTableViewChangeHandler(new TableViewChangeHandler<UiRoleKey, RoleRecord>() {

			/**
			 * the detail view (create or view/edit) of a record is shown
			 *
			 * @param event
			 *            information about the table view event
			 */
			@Override
			public void onShowDetailView(final TableDetailViewEvent<UiRoleKey, RoleRecord> event) {

				// Role Tab layout
				RoleListPanel.this.setStyleName(CONTAINER_PANEL_STYLE_DETAIL);
				if (event.isCreateView()) {
					header.setLabel(MessageBundleUtil.getNeptuneLocaleLabel("createRoleHeading", constants.createRoleHeading()));
				} else {
					// In the edit view the heading ends with the role name, so the record and its
					// role must be present.
					header.setLabel(MessageBundleUtil.getNeptuneLocaleLabel("viewEditRoleHeading", constants.viewEditRoleHeading()) + " "
							+ event.getRecord().getRole().getName());
				}
				header.setVisible(true);

				// The record is needed in both create and edit views, because showSaveButton reads
				// its key. A null record here would fail at that call.
				updateButtonsForDetailView(tableProvider.getRoleDetailFeature().getRecordDetailView().isSaveAllowed(), event.getRecord());
			}

			@Override
			/**
			 * Called when the list view of the table is shown.
			 */
			public void onShowListView(final TableViewEvent event) {
				RoleListPanel.this.setStyleName(CONTAINER_PANEL_STYLE_LIST);
				// Role Tab layout --
				header.setLabel(MessageBundleUtil.getNeptuneLocaleLabel("listRolesHeading", constants.listRolesHeading()));
				// A new image is built every time the list view is shown.
				Image image = new Image(USER_IMAGE_URL);
				image.setStyleName(STYLE_HEADER_IMAGE);
				header.setImage(image);
				header.setVisible(true);
				refresh();

				updateButtonsForListView();
			}
		});

		resizableContainer = new ResizableContainer(tableProvider.getTable(), null, null);
		resizableContainer.setWidth("100%");
		// The header's height is subtracted when the container sizes the table.
		resizableContainer.addHeightOffsettingWidget(header);

		// Create button
		btnCreate = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("createButton", constants.createButton()));
		btnCreate.removeStyleName("gwt-Button");
		btnCreate.addStyleName("ebBtn");
		btnCreate.addStyleName("ebBtn_color_green");
		btnCreate.addStyleName("create_button_icon");		

		// The click handler is attached only when the user holds the create permission.
		// showCreateButton checks the same permission, so the button is never made visible without
		// a handler.
		if (ClientAuthorizationManager.isAuthorized(new String[] { "RoleManagement_Create" })) {
			btnCreate.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The container is reset before the create view opens.
					resizableContainer.reset();
					tableProvider.getTable().showCreateView();
				}
			});
		}
		// Every button starts hidden. The first view event decides which ones show.
		btnCreate.setVisible(false);
		String roleTabDisplay = MessageBundleUtil.getNeptuneLocaleLabel("createRoleHeading", constants.createRoleHeading());
		resizableContainer.addButton(roleTabDisplay, btnCreate);

		// Save button (required for detail view)
		btnSave = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("saveButton", constants.saveButton()));
		btnSave.removeStyleName("gwt-Button");
		btnSave.addStyleName("ebBtn");
		btnSave.addStyleName("ebBtn_color_green");
		btnSave.addStyleName("save_button_icon");
		btnSave.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The container is handed to the detail view every time before save, so the save
				// uses this panel's container.
				tableProvider.getRoleDetailFeature().getRoleRecordDetailView().setListViewContainer(resizableContainer);
				tableProvider.getRoleDetailFeature().getRoleRecordDetailView().save();
			}
		});
		btnSave.setVisible(false);
		resizableContainer.addButton(roleTabDisplay, btnSave);
		
		// Cancel button (required for detail view)
		btnCancel = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("cancelButton", constants.cancelButton()));
		btnCancel.removeStyleName("gwt-Button");
		btnCancel.addStyleName("ebBtn");
		btnCancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The detail view is cancelled before the container is reset.
				tableProvider.getRoleDetailFeature().getRoleRecordDetailView().cancel();
				resizableContainer.reset();
			}
		});
		btnCancel.setVisible(false);
		resizableContainer.addButton(roleTabDisplay, btnCancel);

		// Delete button
		btnDelete = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("deleteButton", constants.deleteButton()));
		btnDelete.removeStyleName("gwt-Button");
		btnDelete.addStyleName("ebBtn");		
		btnDelete.addStyleName("delete_button_icon");

		btnDelete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Delete acts on the rows selected in the list, not on a detail record. The button
				// is shown only in the list view.
				tableProvider.getRoleDetailFeature().delete(tableProvider.getTable().getSelectedRecords(), new NeptuneAsyncCallback<Void>() {
					@Override
					public void onNeptuneFailure(final Throwable throwable) {
						if (throwable instanceof ValidationException) {
							ValidationException ve = (ValidationException) throwable;
							// Each validation message is followed by a line break, including the
							// last one. No messages give an empty error area.
							final StringBuffer messagesSB = new StringBuffer();
							for (String message : ve.getLocalizedValidationMessages()) {
								messagesSB.append(message).append("<br>");
							}
							resizableContainer.setErrorHTML(messagesSB.toString());
						} else {
							// Any other failure shows only the throwable's message, set as HTML.
							resizableContainer.setErrorHTML(throwable.getMessage());
						}
					}

					@Override
					public void onNeptuneSuccess(final Void result) {
						// After a successful delete the table reloads so the removed roles drop
						// out of the list.
						tableProvider.getTable().refresh();
					}
				});
			}
		});
		btnDelete.setVisible(false);

		resizableContainer.addButton(roleTabDisplay, btnDelete);

		this.add(resizableContainer);
	}

	public RoleTableProvider getTableProvider() {
		return tableProvider;
	}

	/**
	 * Click handlers read this field when clicked, so they use the new provider. The view handler
	 * and the container stay bound to the table created in the constructor.
	 */
	public void setTableProvider(RoleTableProvider tableProvider) {
		this.tableProvider = tableProvider;
	}

	/**
	 * Sets a AnchorChangeListener to be notified of anchor changes to the URL.
	 *
	 * @param anchorChangeListener
	 *            the AnchorChangeListener to assign to this table.
	 */
	public void setAnchorChangeNotifier(final WidgetMenuItem.AnchorChangeListener anchorChangeListener) {
		tableProvider.setAnchorChangeNotifier(anchorChangeListener);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// All of the processing functions below control the visibility (and enabling) of the buttons //
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Shows or hides the create button depending if the current user holds the role create permission.
	 */
	private void showCreateButton() {

		boolean isAllowed = ClientAuthorizationManager.isAuthorized(new String[] { "RoleManagement_Create" });
		btnCreate.setVisible(isAllowed);
	}

	/**
	 * Shows or hides the delete button depending if the current user holds the role delete permission.
	 */
	private void showDeleteButton() {

		boolean isAllowed = ClientAuthorizationManager.isAuthorized(new String[] { "RoleManagement_Delete" });
		btnDelete.setVisible(isAllowed);
	}

	/**
	 * Shows or hides the save button depending if saving is allowed and the current user holds the modify permission
	 * (existing role) or the create permission (new role).
	 *
	 * @param canSave
	 *            true if the detail view allows saving.
	 */
	private void showSaveButton(final boolean canSave, final RoleRecord roleRecord) {

		boolean isAllowed = true;
		// A key with no value assigned marks a role that has not been saved yet. Saving it needs
		// the create permission, while saving an existing role needs the modify permission.
		boolean hasKey = roleRecord.getKey().isValueAssigned();
		if (hasKey) {
			isAllowed = ClientAuthorizationManager.isAuthorized(new String[] { "RoleManagement_Modify" });
		} else {
			isAllowed = ClientAuthorizationManager.isAuthorized(new String[] { "RoleManagement_Create" });
		}
		btnSave.setVisible(canSave && isAllowed);
	}

	/**
	 * Show or hide the buttons of the list view depending if the operation is allowed to be performed by the current
	 * user.
	 */
	private void updateButtonsForListView() {
		showCreateButton();
		showDeleteButton();
		// Save and Cancel belong only to the detail view.
		btnSave.setVisible(false);
		btnCancel.setVisible(false);
	}

	/**
	 * Show or hide the buttons of the detail view depending if the operation is allowed to be performed by the current
	 * user.
	 *
	 * @param canSave
	 *            true if the detail view allows saving.
	 */
	private void updateButtonsForDetailView(final boolean canSave, final RoleRecord roleRecord) {
		// In the detail view Cancel is always shown, and Create and Delete are always hidden.
		btnCreate.setVisible(false);
		showSaveButton(canSave, roleRecord);
		btnCancel.setVisible(true);
		btnDelete.setVisible(false);
	}

	/**
	 * Force the refresh of the list table so that the current screen data is updated.
	 */
	public void refresh() {
		// This may run before the container is built, since the view handler is registered earlier
		// in the constructor. In that case nothing is refreshed.
		if (resizableContainer != null) {

			// Force the table to be updated based on the new screen size
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					resizableContainer.updateSize();
				}
			});
			resizableContainer.reset();

		}
	}
}
