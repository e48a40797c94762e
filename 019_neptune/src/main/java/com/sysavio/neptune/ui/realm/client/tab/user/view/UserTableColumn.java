package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images.ExternalUserImages;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A GWT table column for users
 * 
 * 
 */
final class UserTableColumn extends ColumnBase<UserRecord, UserRecord> {

    private final UserDataProvider dataProvider;

    /**
     * Off by default. Until enabled, clicks on this column do nothing and cells get no link style.
     */
    private boolean handlingViewClick = false;

    /**
     * Only stored and returned here. Nothing in this class applies the width to the rendered
     * cells.
     */
    private String columnWidth = null;

    private final ExternalUserImages imageBundle;

    /**
     * Creates a new user table column with the provided name and header display name.
     * 
     * @param dataProvider
     *            tied to the table so updates can be fired off if necessary
     * @param name
     *            for the column
     * @param displayName
     *            for the column (if different than name)
     */
    public UserTableColumn(final UserDataProvider dataProvider, String name, String displayName) {
        super(name, displayName);
        this.dataProvider = dataProvider;
        imageBundle = GWT.create(ExternalUserImages.class);
    }

    @Override
    public View<UserRecord> getView(final UserRecord record) {
        return new ColumnView(record);
    }

    /**
     * Returns the column width.
     * 
     * @return column width on the display
     */
    public String getColumnWidth() {
        return this.columnWidth;
    }

    /**
     * Sets the column width.
     * 
     * @param width
     *            the column width on the display
     */
    public void setColumnWidth(String width) {
        this.columnWidth = width;
    }

    /**
     * Returns whether the column handles a view click.
     * 
     * @return true if the column handles a view click, otherwise false
     */
    public boolean isHandlingViewClick() {
        return handlingViewClick;
    }

    /**
     * Sets whether the column handles a view click.
     * 
     * @param handlingViewClick
     *            true if the column handles a view click, otherwise false
     */
    public void setHandlingViewClick(boolean handlingViewClick) {
        this.handlingViewClick = handlingViewClick;
    }

    /**
     * Return the column data from the record.
     * 
     * @param record
     *            containing the column data
     * @return the data associated the column
     */
    private String getData(UserRecord record) {
        String data = null;
        // Data appears only when the column name is exactly "userName", "firstName" or "lastName".
        // Any other name, including "external", yields an empty string rather than null.
        if ("userName".equals(this.getName())) {
            data = record.getUser().getUserName();
        } else if ("firstName".equals(this.getName())) {
            data = record.getUser().getFirstName();
        } else if ("lastName".equals(this.getName())) {
            data = record.getUser().getLastName();
        } else {
            data = "";
        }
        return data;
    }

    /**
     * When a view is clicked, pass along the event.
     * 
     * @param record
     *            containing the view information
     */
    private void handleViewClick(UserRecord record) {
        // The flag is checked again at click time because it can be switched off after getWidget
        // attached this handler.
        if (isHandlingViewClick() == false) {
            return;
        }
        dataProvider.handleRecordClick(record);
    }

    /**
     * UI view for the user table columns
     * 
     * 
     */
    private class ColumnView implements View<UserRecord>, ClickHandler {

        private final UserRecord record;

        /**
         * Instantiate the column UI view with the provided record
         * 
         * @param record
         *            to view
         */
        ColumnView(UserRecord record) {
            this.record = record;
        }

        @Override
        public Widget getWidget() {

            final LabelWidget label = new LabelWidget(getData(record));

            // In the "external" column, users who are external LDAP or externally authenticated
            // get an icon instead of the label. The icon never gets a click handler. Other users
            // in that column get an empty label, which does take clicks when the flag is on.
            if ("external".equals(getName()) && (record.getUser().isExternalLdapUser() || record.getUser().isExternallyAuthenticated())) {
                ImageWidget imageWidget = new ImageWidget();
                imageWidget.setResource(imageBundle.externalUser());
                return imageWidget;
            } else {
                if (isHandlingViewClick()) {
                    label.addClickHandler(this);
                }
                return label;
            }
        }

        @Override
        public void release() {
            // do nothing
        }

        @Override
        public String getStyleName() {
            // The link style follows only the flag, not whether a handler was attached, so the
            // external icon is styled as a link too.
            return isHandlingViewClick() ? "table-data-link" : null;
        }

        @Override
        public void onClick(ClickEvent event) {
            handleViewClick(record);
        }

    }

}
