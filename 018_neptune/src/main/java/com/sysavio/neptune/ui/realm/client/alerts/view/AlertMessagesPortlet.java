package com.sysavio.neptune.ui.realm.client.alerts.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIServiceAsync;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertCounts;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

/**
 * Portlet that shows how many action items (alerts) there are of each severity. The counts are
 * fetched when the portlet is shown and then again after every refresh period while it stays
 * shown.
 */
public class AlertMessagesPortlet extends Portlet {

	/** Identifier of this portlet, never localized. */
	public static final String PORTLET_ID = "AlertMessages";

	private static final String STYLE_NAME = "realm-AlertMessagesPortlet";
	private static final String STYLE_HEADER = STYLE_NAME + "-header";
	private static final String STYLE_COUNT = STYLE_NAME + "-count";

	private static final String ERROR_ICON = "realm/images/error.png";
	private static final String WARNING_ICON = "realm/images/warning.png";
	private static final String INFORMATIONAL_ICON = "realm/images/informational.png";

	private static final int ERROR_ROW = 1;
	private static final int WARNING_ROW = 2;
	private static final int INFORMATIONAL_ROW = 3;

	private final IAlertsUIServiceAsync service = GWT.create(IAlertsUIService.class);
	private final RealmConstants constants = getConstants();

	private final FlexTable countsTable = new FlexTable();
	private final LabelWidget errorCount = new LabelWidget("");
	private final LabelWidget warningCount = new LabelWidget("");
	private final LabelWidget informationalCount = new LabelWidget("");

	private final int refreshTimeMillis;
	private final Timer refreshTimer = new Timer() {
		@Override
		public void run() {
			refresh();
		}
	};

	/**
	 * @param refreshTimeMillis time between two refreshes of the counts, in milliseconds
	 */
	public AlertMessagesPortlet(int refreshTimeMillis) {
		super(PORTLET_ID, MessageBundleUtil.getAdminLocaleLabel("alertsStatusPortletHeader", getConstants().alertsStatusPortletHeader()));
		this.refreshTimeMillis = refreshTimeMillis;

		countsTable.addStyleName(STYLE_NAME);
		countsTable.setWidget(0, 0, new LabelWidget(MessageBundleUtil.getAdminLocaleLabel("severityColumnLabel", constants.severityColumnLabel())));
		countsTable.setWidget(0, 1, new LabelWidget(MessageBundleUtil.getAdminLocaleLabel("countColumnLabel", constants.countColumnLabel())));
		countsTable.getRowFormatter().addStyleName(0, STYLE_HEADER);

		addSeverityRow(ERROR_ROW, "ERROR", MessageBundleUtil.getAdminLocaleLabel("errorLabel", constants.errorLabel()), errorCount);
		addSeverityRow(WARNING_ROW, "WARNING", MessageBundleUtil.getAdminLocaleLabel("warningLabel", constants.warningLabel()), warningCount);
		addSeverityRow(INFORMATIONAL_ROW, "INFORMATIONAL", MessageBundleUtil.getAdminLocaleLabel("informationalLabel", constants.informationalLabel()), informationalCount);

		add(countsTable);
	}

	private static RealmConstants getConstants() {
		return GWT.create(RealmConstants.class);
	}

	/**
	 * Returns the icon of a severity, given as the upper case name of the severity (ERROR, WARNING
	 * or INFORMATIONAL). Any other name gets the informational icon.
	 * 
	 * @param severity upper case severity name
	 * @return a new image widget showing the icon, with the severity as title
	 */
	public static ImageWidget getImage(String severity) {
		String url;
		if ("ERROR".equals(severity)) {
			url = ERROR_ICON;
		} else if ("WARNING".equals(severity)) {
			url = WARNING_ICON;
		} else {
			url = INFORMATIONAL_ICON;
		}
		ImageWidget image = new ImageWidget(url);
		image.setTitle(severity);
		return image;
	}

	/**
	 * Fetches the counts at once and then after every refresh period while the portlet is attached.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		refresh();
		refreshTimer.scheduleRepeating(refreshTimeMillis);
	}

	@Override
	protected void onUnload() {
		refreshTimer.cancel();
		super.onUnload();
	}

	/**
	 * Fetches the alert counts and shows them. On failure the last counts stay shown.
	 */
	public void refresh() {
		service.getAlertCounts(new NeptuneAsyncCallback<UiAlertCounts>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				GWT.log("fail to get alert counts", caught);
			}

			@Override
			public void onNeptuneSuccess(UiAlertCounts result) {
				errorCount.setText(String.valueOf(result.getErrors()));
				warningCount.setText(String.valueOf(result.getWarnings()));
				informationalCount.setText(String.valueOf(result.getInformationals()));
			}
		});
	}

	private void addSeverityRow(int row, String severity, String label, LabelWidget count) {
		HorizontalPanel severityPanel = new HorizontalPanel();
		severityPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		severityPanel.add(getImage(severity));
		severityPanel.add(new LabelWidget(label));
		countsTable.setWidget(row, 0, severityPanel);
		count.addStyleName(STYLE_COUNT);
		countsTable.setWidget(row, 1, count);
	}
}
