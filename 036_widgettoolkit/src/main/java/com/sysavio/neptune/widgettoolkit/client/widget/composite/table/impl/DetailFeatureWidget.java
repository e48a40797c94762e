/*
 * Shows the detail view of one record inside a styled container and passes the view's cancel,
 * revert and save actions on to the owning handler. The view comes from the handler's feature,
 * together with a callback that routes each action through this widget. On save, the view is
 * committed and the feature saves the record asynchronously. The view is told of failures, the
 * handler of either outcome, and unloading the widget releases the view.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

class DetailFeatureWidget<K, R extends Record<K>> extends Composite {

    private final static String STYLE_NAME = "nwt-DetailFeatureWidget";

    private final DetailFeatureHandler<K, R> handler;
    private final R record;
    private final boolean newRecord;

    private SimpleContainer container;
    private DetailView<K, R> detailView;

    public DetailFeatureWidget(final DetailFeatureHandler<K, R> handler, final R record, final boolean newRecord) {

        this.handler = handler;
        this.record = record;
        this.newRecord = newRecord;

        // This must come before initWidget, because the container it wraps is only created inside
        // initialize.
        this.initialize();

        this.initWidget(this.container);

    }

    private void initialize() {

        this.container = new SimpleContainer();
        this.container.setStylePrimaryName(STYLE_NAME);

        // Each callback method ignores its view argument and delegates to this widget's private
        // handlers.
        final DetailViewCallback<K, R> view = new DetailViewCallback<K, R>() {

            @Override
            public void cancel(final DetailView<K, R> detail) {
                handleViewCancel();
            }

            @Override
            public void revert(final DetailView<K, R> detail) {
                handleViewRevert();
            }

            @Override
            public void save(final DetailView<K, R> detail) {
                handleViewSave();
            }

        };

        this.detailView = this.handler.getFeature().getView(this.record, view);
        this.container.setWidget(this.detailView.getWidget());

    }

    public boolean isNewRecord() {
        return this.newRecord;
    }

    public R getRecord() {
        return this.record;
    }

    public DetailView<K, R> getDetailView() {
        return this.detailView;
    }

    @Override
    protected void onUnload() {

        super.onUnload();
        // Releasing here ties the view's lifetime to this widget being attached.
        this.detailView.release();

    }

    private void handleViewCancel() {
        this.handler.handleViewCancel();
    }

    private void handleViewSave() {

        // The view's edits are committed before the asynchronous save of the record starts.
        this.detailView.commit();

        this.handler.getFeature().save(this.record, new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {

                // On failure, the view is told first so it can show the error, and then the
                // handler.
                DetailFeatureWidget.this.detailView.saveFailed(caught);
                DetailFeatureWidget.this.handler.handleViewSaveFailure(caught);

            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                DetailFeatureWidget.this.handler.handleViewSaveSuccess();
            }

        });

    }

    private void handleViewRevert() {

        // The view reverts its own state before the handler is notified.
        this.detailView.revert();
        this.handler.handleViewRevert();

    }

}
