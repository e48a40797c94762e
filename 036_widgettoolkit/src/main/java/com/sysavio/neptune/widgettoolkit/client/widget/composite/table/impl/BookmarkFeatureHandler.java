package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;

/**
 * Handles the {@link BookmarkFeature}: applies an anchor coming from the browser to the table, and
 * passes each change of the table's state, written as an anchor, to the table's anchor change
 * notifier (see {@code Table.setAnchorChangeNotifier}).
 *
 * For contracts specific to {@link BookmarkFeature}, see that interface.
 */
public class BookmarkFeatureHandler<K, R extends Record<K>> extends AbstractFeatureHandler<K, R, BookmarkFeature> {

    public BookmarkFeatureHandler(final InternalTable<K, R> table, final BookmarkFeature bookmarkFeature) {
        super(table, bookmarkFeature);
    }

    @Override
    public void initialize() {
        getTable().addAnchorChangeHandler(new TableAnchorChangeHandler() {

            @Override
            public void onAnchorChange(final TableAnchorChangeEvent event) {
                // Without a notifier nobody follows the anchor, and the change is only kept in the
                // table.
                WidgetMenuItem.AnchorChangeListener notifier = getTable().getAnchorChangeNotifier();
                if (notifier != null) {
                    notifier.anchorChanged(getFeature().buildAnchor(event.getAnchor()));
                }
            }
        });
    }

    /**
     * Sets the state of the table from the given anchor, initializing the table first if needed.
     *
     * @param anchor the anchor part that belongs to the table
     */
    public void handleBrowserAnchorChange(final String anchor) {
        final TableAnchor tableAnchor = getFeature().parseAnchor(anchor);
        if (getTable().isInitialized()) {
            getTable().setTableAnchor(tableAnchor);
            return;
        }
        getTable().initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(final Throwable caught) {
                // Without an initialized table the anchor cannot be applied and is dropped.
            }

            @Override
            public void onNeptuneSuccess(final Void result) {
                getTable().setTableAnchor(tableAnchor);
            }
        });
    }
}
