package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;

import java.util.Map;

/**
 * Handles the {@link DetailFeature}: shows the detail view of a record, or of a new record, in
 * place of the list view, and goes back to the list view when the view is cancelled or saved.
 * Cells of the columns the feature names as detail links open the detail view of their record.
 * <p>
 * In the anchor, the create view is named "Create" and the detail view "Edit", with the record
 * key in the token "id" (for example "Edit?id=5").
 *
 * For contracts specific to {@link DetailFeature}, see that interface.
 */
public class DetailFeatureHandler<K, R extends Record<K>> extends AbstractFeatureHandler<K, R, DetailFeature<K, R>> {

    private static final String CREATE_VIEW_NAME = "Create";
    private static final String EDIT_VIEW_NAME = "Edit";
    private static final String RECORD_KEY_ANCHOR_TOKEN = "id";

    /**
     * The detail view on display, or null while none is shown.
     */
    private DetailFeatureWidget<K, R> detailWidget = null;

    public DetailFeatureHandler(final InternalTable<K, R> table, final DetailFeature<K, R> detailFeature) {
        super(table, detailFeature);
    }

    /**
     * Shows the create view for a new record obtained from the feature.
     */
    public void showCreateView() {
        getFeature().getNew(new NeptuneAsyncCallback<R>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
            }

            @Override
            public void onNeptuneSuccess(final R result) {
                showDetailWidget(result, true);
            }
        });
    }

    /**
     * Shows the detail view of the given record.
     *
     * @param record the record to show
     */
    public void showDetailView(final R record) {
        showDetailWidget(record, false);
    }

    private void showDetailWidget(final R record, final boolean newRecord) {
        this.detailWidget = new DetailFeatureWidget<K, R>(this, record, newRecord);
        getInternalTable().showView(this.detailWidget, newRecord ? CREATE_VIEW_NAME : EDIT_VIEW_NAME);
        getInternalTable().fireDetailViewEvent(new TableDetailViewEvent<K, R>(newRecord, record));
        // Not on the list view, so this only updates the anchor.
        fireFeatureEvent(new FeatureEvent());
    }

    /**
     * Called when the user cancels the detail view: the list view comes back.
     */
    void handleViewCancel() {
        showListView();
    }

    /**
     * Called after the view has reverted its fields to the record; the view stays.
     */
    void handleViewRevert() {
    }

    /**
     * Called when the record was saved: the list view comes back with fresh data.
     */
    void handleViewSaveSuccess() {
        showListView();
    }

    /**
     * Called when saving failed. The view has been told and stays on display for another try.
     */
    void handleViewSaveFailure(final Throwable caught) {
    }

    private void showListView() {
        this.detailWidget = null;
        getInternalTable().showListView();
        // On the list view, so the table refreshes and updates the anchor.
        fireFeatureEvent(new FeatureEvent());
    }

    @Override
    protected void resetView() {
        this.detailWidget = null;
    }

    /**
     * Cells are rebuilt on every load, so the detail links are attached again after each one.
     */
    @Override
    public void refresh() {
        for (final Column<?, R> column : getInternalTable().getColumns()) {
            if (!getFeature().hasDetailLink(column)) {
                continue;
            }
            for (final Widget widget : getInternalTable().getWidgetsForColumn(column)) {
                if (widget instanceof HasClickHandlers) {
                    widget.addStyleName(TableConstants.STYLE_DATA_LINK);
                    ((HasClickHandlers) widget).addClickHandler(new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent event) {
                            R record = getInternalTable().getRecordForWidget(widget);
                            if (record != null) {
                                showDetailView(record);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public Map<String, String> getAnchorTokens() {
        Map<String, String> tokenMap = super.getAnchorTokens();
        // A new record has no key yet, so the create view has no token.
        if (this.detailWidget != null && getInternalTable().isShowingView(this.detailWidget)
                && !this.detailWidget.isNewRecord()) {
            K key = this.detailWidget.getRecord().getKey();
            tokenMap.put(RECORD_KEY_ANCHOR_TOKEN, getFeature().getKeySerializer().toString(key));
        }
        return tokenMap;
    }

    /**
     * "Create" opens the create view. "Edit" with a key fetches the record and opens its detail
     * view; if it cannot be fetched, an alert is shown and the list view stays.
     */
    @Override
    public void setAnchor(final TableAnchor anchor) {
        String viewName = anchor.getViewName();
        if (CREATE_VIEW_NAME.equals(viewName)) {
            showCreateView();
        } else if (EDIT_VIEW_NAME.equals(viewName)) {
            String keyValue = anchor.getTokens().get(RECORD_KEY_ANCHOR_TOKEN);
            if (isBlank(keyValue)) {
                return;
            }
            K key = getFeature().getKeySerializer().fromString(keyValue);
            getInternalTable().getRecordForKey(key, new NeptuneAsyncCallback<R>() {

                @Override
                public void onNeptuneFailure(final Throwable caught) {
                    Window.alert(caught.getLocalizedMessage());
                }

                @Override
                public void onNeptuneSuccess(final R result) {
                    showDetailView(result);
                }
            });
        }
    }
}
