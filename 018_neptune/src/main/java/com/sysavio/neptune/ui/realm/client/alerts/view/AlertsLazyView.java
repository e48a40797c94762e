package com.sysavio.neptune.ui.realm.client.alerts.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class AlertsLazyView extends LazyView {
	private VerticalPanel        mainPanel;
    private HeaderPanel          headerPanel;
    private SimplePanel          widgetPanel;
    private AlertTableView      tableView;
    private ResizableContainer   container;
    /**
     * This one indicator is handed to each AlertTableView, which hides it after loading.
     */
    private BusyIndicator        busyIndicator = new BusyIndicator(this);
    private RealmConstants constants;
    private static final String STYLE_NAME   = "realm-UserView";
    private static final String STYLE_LIST_VIEW   = "listView";
    
    private static final String STYLE_HEADER_PANEL = STYLE_NAME + "-headerPanel";
    private static final String STYLE_WIDGET_PANEL = STYLE_NAME + "-widgetPanel";
    private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";
    
    private static final String ACTION_ITEMS_IMAGE_URL = "neptune_framework/images/ico_admin.png";
    
	public AlertsLazyView() {
        super();
        addStyleName(STYLE_NAME);
    }
	
	/**
     * Returns the constants for this view.
     *
     * @return constants
     */
    private RealmConstants getConstants() {
        // Constants are created on first use only.
        if (constants == null) {
            constants = GWT.create(RealmConstants.class);
        }

        return constants;
    }
    
    /**
     * Shows the header with the given heading and sets the main panel style name to the given
     * style.
     */
    private void showHeaderPanel(String heading, String styleName) {
        headerPanel.setLabel(heading);
        headerPanel.setVisible(true);
        mainPanel.setStyleName(styleName);
    }
    
    /**
     * Same as the two-argument form, but also places the header image.
     */
    private void showHeaderPanel(String heading, String styleName, String imageUrl) {
        headerPanel.setLabel(heading);
        Image image = new Image(imageUrl);
        image.setStyleName(STYLE_HEADER_IMAGE);
        headerPanel.setImage(image);
        headerPanel.setVisible(true);
        mainPanel.setStyleName(styleName);
    }
    
    /**
     * Hides the header by making it invisible while preserving the layout. The panel label is
     * set to blank. The main panel style name is set to {@link #STYLE_LIST_VIEW} so that
     * constraints of views which show header can be cleared.
     */
    @SuppressWarnings("unused")
	private void hideHeaderPanel() {
        headerPanel.setLabel("");
        headerPanel.setVisible(false);
        mainPanel.setStyleName(STYLE_LIST_VIEW);
    }
    
    @Override
    public String getAnchor() {
        String anchor = null;
        Widget widget = getWidgetInPanel();

        // An anchor comes only from the table view while it is the panel's current widget;
        // otherwise it is "".
        if (tableView != null && widget == tableView) {
            anchor = tableView.getAnchor();
        } else {
        	anchor = "";
        }

        return anchor;
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
    	// Without view permission, an error is shown and the panel content is left unchanged.
    	if (!verifyAuthorization("ActionItemsManagement_View")) {
            return;
        }
    	
    	// A new table view replaces any earlier one on every anchor change. It is put in the panel
    	// before the anchor is set, then its data is loaded.
    	tableView = new AlertTableView(busyIndicator);
        showTableView();
        tableView.setAnchor(anchor);
        tableView.refresh();
    }
    
    @Override
    protected Widget createWidget() {
        mainPanel = new VerticalPanel();
        mainPanel.setStyleName(STYLE_LIST_VIEW);

        // The header stays hidden until showHeaderPanel sets its label.
        headerPanel = new HeaderPanel("");
        headerPanel.setVisible(false);
        mainPanel.add(headerPanel);

        widgetPanel = new SimpleContainer();
        widgetPanel.addStyleName(STYLE_WIDGET_PANEL);
        mainPanel.add(widgetPanel);
        
        /*
         * wrap view panel with a container for dynamic tweaking of height, offset by the header
         */
        container = new ResizableContainer(widgetPanel, null, null);
        mainPanel.add(container);
        // The container's height is reduced by the header's height.
        container.addHeightOffsettingWidget(headerPanel);

        return mainPanel;
    }
    
    private Widget getWidgetInPanel() {
        // Null until createWidget has run.
        if (widgetPanel == null) {
            return null;
        } else {
            return widgetPanel.getWidget();
        }
    }

    private void setWidgetInPanel(Widget widget) {
        widgetPanel.setWidget(widget);
    }
    
    /**
     * Shows the table view with the alerts header.
     */
    public void showTableView() {
    	setWidgetInPanel(tableView);

    	final String displayName = MessageBundleUtil.getAdminLocaleLabel("alertsStatusPortletHeader", getConstants().alertsStatusPortletHeader());
		showHeaderPanel(displayName, STYLE_LIST_VIEW,  ACTION_ITEMS_IMAGE_URL);
    }
    
    /**
     * Makes sure the current user has one of the security permissions specified and shows no
     * permission detailed error message in case this is not true.
     *
     * @param permissions to verify
     *
     * @return true if the current user has at least one of the permissions, otherwise false
     */
    private boolean verifyAuthorization(String... permissions) {
        if (!ClientAuthorizationManager.isAuthorized(permissions)) {
            showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("unauthorizedAccessError",
                            getConstants().unauthorizedAccessError()));

            return false;
        }

        return true;
    }

    /**
     * Shows the specified error message.
     *
     * @param message to show
     */
    private void showErrorMessage(String message) {
        // A null message is shown as empty text.
        if (message == null) {
            message = "";
        }

        container.setErrorMessage(message);
    }
}
