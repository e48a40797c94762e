/*
 * Table column for component rows that creates a fresh ColumnView per record. The view renders a
 * label and, when click handling is on, forwards label clicks to the data provider. Only a column
 * named "name" shows data, the component's name; any other name renders an empty label.
 * handlingViewClick is read when a view builds its widget, when its style is requested and again
 * when a click arrives. Turning it off later therefore makes handleViewClick ignore clicks on
 * labels that already have a handler. Turning it on later does not add handlers to labels built
 * earlier.
 */
package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

final class ComponentTableColumn extends ColumnBase<ComponentRecord, ComponentRecord> {
    private final ComponentDataProvider dataProvider;
    /**
     * False by default, so labels are plain text with no click handler.
     */
    private boolean handlingViewClick = false;
    /**
     * Only stored and returned here; null unless set.
     */
    private String columnWidth = null;

    public ComponentTableColumn(final ComponentDataProvider dataProvider, final String name,
            final String displayName) {
        super(name, displayName);
        this.dataProvider = dataProvider;
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase#getView(com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record)
     */
    public View<ComponentRecord> getView(final ComponentRecord record) {
        // Builds a new view for each call; views keep no state beyond their record.
        return new ColumnView(record);
    }

    public String getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(final String width) {
        this.columnWidth = width;
    }

    public boolean isHandlingViewClick() {
        return handlingViewClick;
    }

    public void setHandlingViewClick(final boolean handlingViewClick) {
        this.handlingViewClick = handlingViewClick;
    }

    /*
     * Do the mapping in a simple fashion.
     */
    private String getData(final ComponentRecord record) {
        String data = null;

        // Exact, case-sensitive match on the column's name. For example, a column named "location"
        // renders "" for every row.
        if ("name".equals(this.getName())) {
            data = record.getComponent().getName();
        } else {
            data = "";
        }

        return data;
    }

    private void handleViewClick(final ComponentRecord record) {
        // Checked again at click time because the flag may have been turned off after the label's
        // handler was attached.
        if (!isHandlingViewClick()) {
            return;
        }
        dataProvider.handleRecordClick(record);
    }

    // AUXILIARY CLASSES
    private class ColumnView implements View<ComponentRecord>, ClickHandler {
        private final ComponentRecord record;

        ColumnView(final ComponentRecord record) {
            super();
            this.record = record;
        }

        public Widget getWidget() {
            LabelWidget label = new LabelWidget(getData(record));

            // The handler is attached only if the flag is on when the widget is built.
            if (isHandlingViewClick()) {
                label.addClickHandler(this);
            }

            return label;
        }

        public void release() {

        }

        public String getStyleName() {
            // The link style is used only when the column handles clicks; otherwise no style name
            // is returned.
            return isHandlingViewClick() ? "table-data-link" : null;
        }

        public void onClick(final ClickEvent event) {
            handleViewClick(record);
        }
    }
}
