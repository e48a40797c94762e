/*
 * Supplies the user table's detail behaviour: blank records for creation, detail views whose save
 * button is gated by role, and asynchronous save and delete through the user service. Every
 * outcome is reported back through the caller's AsyncCallback. Each successful server change is
 * also announced on the shared event sink as an added, updated or deleted user event. The security
 * object decides which links and buttons the table shows.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.ui.realm.client.event.UserAddedEvent;
import com.sysavio.neptune.ui.realm.client.event.UserDeletedEvent;
import com.sysavio.neptune.ui.realm.client.event.UserUpdatedEvent;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.event.NeptuneEvent;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * A detail feature for creating, viewing, editing, and saving users.
 */
public final class UserDetailFeature extends AbstractDetailFeature<UiUserKey, UserRecord> {

	private final UserUiServiceAsync userService = GWT.create(UserUiService.class);
	private RealmConstants constants = GWT.create(RealmConstants.class);

	private UserDataProvider dataProvider;
	private EventSink eventSink;
	private NeptuneSecurity security;

	/**
	 * Constructor.
	 * 
	 * @param dataProvider
	 *            A data provider that supplies dynamic data used by the user detail feature.
	 * @param eventSink
	 *            Used to fire events when a user is added, updated, or deleted.
	 * @param security
	 *            Used to determine whether to show various items on the screen depending on the security permissions of
	 *            the user.
	 */
	public UserDetailFeature(UserDataProvider dataProvider, EventSink eventSink, NeptuneSecurity security) {
		// The key serializer is handed to the base feature, which works with UiUserKey values
		// generically.
		super(new UiUserKeySerializer());
		this.dataProvider = dataProvider;
		this.eventSink = eventSink;
		this.security = security;
	}

	/**
	 * Answers synchronously by calling onSuccess at once with a record wrapping a fresh UiUser; no
	 * server call is made.
	 */
	public void getNew(AsyncCallback<UserRecord> callback) {
		UserRecord record = new UserRecord(new UiUser());
		callback.onSuccess(record);
	}

	/**
	 * A record whose key already has a value needs the modify role to save; any other record
	 * counts as a new user and needs the create role.
	 */
	@Override
	public DetailView<UiUserKey, UserRecord> getView(UserRecord record,
	DetailViewCallback<UiUserKey, UserRecord> callback) {
		UserRecordDetailView userRecordDetailView = new UserRecordDetailView(record, dataProvider, callback);
		if (record.getKey().isValueAssigned()) {
			userRecordDetailView.setSaveAllowed(security.isUserInRole(UserTableProvider.MODIFY_PERMISSION));
		} else {
			userRecordDetailView.setSaveAllowed(security.isUserInRole(UserTableProvider.CREATE_PERMISSION));
		}
		return userRecordDetailView;
	}

	/**
	 * The server returns the user's key, and only after that does the feature fire an event and
	 * report success. On failure the callback gets the error and no event fires.
	 */
	@Override
	public void save(final UserRecord record, final AsyncCallback<Void> callback) {
		final UiUser user = record.getUser();
		userService.saveUser(user, new NeptuneAsyncCallback<UiUserKey>() {
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onNeptuneSuccess(UiUserKey userId) {
				NeptuneEvent neptuneEvent;
				// The added/updated choice is made from the id before the returned key is stored
				// on the user.
				if (user.getId() == null) {
					neptuneEvent = new UserAddedEvent(user);
				} else {
					neptuneEvent = new UserUpdatedEvent(record.getUser());
				}

				user.setKey(userId);
				eventSink.fireEvent(neptuneEvent);
				callback.onSuccess(null);
			}
		});
	}

	/**
	 * On success one deleted event fires per record, in list order, then the callback succeeds
	 * once. On failure no events fire.
	 */
	public void delete(final List<UserRecord> records, final AsyncCallback<Void> callback) {
		// An empty selection fails at once with a localized message, without calling the service.
		if (records.size() == 0) {
			callback.onFailure(new UserDeletionException(constants.noUserCheckBoxSelected()));
			return;
		}
		List<UiUserKey> userKeys = new ArrayList<UiUserKey>();
		for (UserRecord record : records) {
			userKeys.add(record.getUser().getKey());
		}

		userService.deleteUsers(userKeys, new AsyncCallback<Void>() {
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(Void result) {
				for (UserRecord record : records) {
					eventSink.fireEvent(new UserDeletedEvent(record.getUser()));
				}
				callback.onSuccess(null);
			}
		});
	}

	/**
	 * A column links to the detail view only when the user holds the view or modify role and the
	 * column's name is exactly "userName".
	 */
	public boolean hasDetailLink(Column<?, UserRecord> column) {
		// Check if the user has permission view or modify to the user data.
		if (!security.isUserInRole(UserTableProvider.VIEW_PERMISSION)
		&& !security.isUserInRole(UserTableProvider.MODIFY_PERMISSION))
			return false;

		return column.getName().equals("userName");
	}

	/**
	 * Each button's visibility maps directly to one role check.
	 */
	public boolean showCreateButton() {
		return security.isUserInRole(UserTableProvider.CREATE_PERMISSION);
	}

	public boolean showDeleteButton() {
		return security.isUserInRole(UserTableProvider.DELETE_PERMISSION);
	}
}
