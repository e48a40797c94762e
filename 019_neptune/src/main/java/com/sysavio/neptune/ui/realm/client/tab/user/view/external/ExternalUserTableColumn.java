/*
 * Supplies the cell views for one column of the external user table. Each view shows, as a label,
 * the user field picked by the column's name. When click handling is on, the view styles the cell
 * as a link and passes label clicks through to the data provider. The click flag is read each time
 * a widget or style name is built and again on every click.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * Represents a column in the external user table.
 */
final class ExternalUserTableColumn extends ColumnBase<ExternalUserRecord, ExternalUserRecord> {

    /**
     * The external user data provider.
     */
    private final ExternalUserDataProvider dataProvider;

    /**
     * Whether or not the view handles the click event on the view.
     */
    private boolean handlingViewClick = false;

    /**
     * Column width.
     */
    private String columnWidth = null;

    /**
     * Constructs a new instance.
     * @param dataProvider The data provider
     * @param name The column name
     * @param displayName The column display name
     */
    public ExternalUserTableColumn(final ExternalUserDataProvider dataProvider,
        final String name, final String displayName) {

        super(name, displayName);
        this.dataProvider = dataProvider;
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.
     * ColumnBase#getView(com.sysavio.neptune.widgettoolkit.client.widget.
     * composite.table.Record)
     */
    @Override
    public View<ExternalUserRecord> getView(final ExternalUserRecord record) {
        // A new view is made on each call, bound to the given record.
        return new ColumnView(record);
    }

    public String getColumnWidth() {
        return columnWidth;
    }

    /**
     * Stored as given and null by default; this class never reads it itself.
     */
    public void setColumnWidth(final String width) {
        columnWidth = width;
    }

    public boolean isHandlingViewClick() {
        return handlingViewClick;
    }

    public void setHandlingViewClick(final boolean handlingViewClick) {
        this.handlingViewClick = handlingViewClick;
    }

    private String getData(final ExternalUserRecord record) {
        String data = null;
        // The column name picks the field. For example, a column named "firstName" shows the
        // user's first name, and any name other than the three handled here shows an empty string.
        if ("userName".equals(getName())) {
            data = record.getExternalUser().getUserName();
        } else if ("firstName".equals(getName())) {
            data = record.getExternalUser().getFirstName();
        } else if ("lastName".equals(getName())) {
            data = record.getExternalUser().getLastName();
        } else {
            data = "";
        }
        return data;
    }

    private void handleViewClick(final ExternalUserRecord record) {
        // Turning the flag off silences labels built earlier that still carry this handler.
        if (isHandlingViewClick() == false) {
            return;
        }

        dataProvider.handleRecordClick(record);
    }

    /**
     * {@link View} implementation.
     */
    private class ColumnView
        implements View<ExternalUserRecord>, ClickHandler {

        /**
         * The record.
         */
        private final ExternalUserRecord record;

        /**
         * Constructs a new instance.
         *
         * @param record The record
         */
        ColumnView(final ExternalUserRecord record) {
            this.record = record;
        }

        @Override
        public Widget getWidget() {
            final LabelWidget label = new LabelWidget(getData(record));

            if (isHandlingViewClick() == true) {
                // The handler is attached only if the flag is set when the widget is built;
                // setting the flag later does not add it to existing labels.
                label.addClickHandler(this);
            }

            return label;
        }

        @Override
        public void release() {
            // No-op
        }

        @Override
        public String getStyleName() {
            // Returns the link style only while clicks are handled, otherwise null.
            return isHandlingViewClick()
                ? "table-data-link" : null;
        }

        @Override
        public void onClick(final ClickEvent event) {
            handleViewClick(record);
        }

    }

}
